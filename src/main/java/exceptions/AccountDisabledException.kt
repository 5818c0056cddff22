package exceptions

/** The workspace's account or the SDK is disabled, so the request was not sent. */
class AccountDisabledException : Exception("Account or SDK disabled")
