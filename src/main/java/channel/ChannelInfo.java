package channel;

/**
 * The SDK's channel: the name its stored settings go under.
 */
public final class ChannelInfo {
    private ChannelInfo() {
    }

    public static String getChannel() {
        return "liveness_sdk";
    }
}
