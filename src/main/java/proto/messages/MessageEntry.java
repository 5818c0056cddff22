package proto.messages;

/**
 * Entry type of {@link MessageOne}'s repeated fields. Its fields live in the encoded schema,
 * which is not in the tree.
 */
public final class MessageEntry {}
