package inapp.exceptions

/** An image or GIF of a campaign could not be downloaded. */
class DownloadException(message: String) : Exception(message)
