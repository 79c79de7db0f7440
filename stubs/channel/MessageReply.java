package channel;

/** Stand-in for Flutter's BinaryMessenger.BinaryReply: takes Dart's reply to a message (null for none). */
public interface MessageReply {
    void reply(Object message);
}
