package issuer;

/**
 * Stand-in for the transit card issuer's platform, the payment service that signs each load of
 * the card's purse and issues the commands that activate a card. It cannot be had here, so it
 * refuses every load and every activation: it answers no command.
 */
public final class IssuerPlatform {
    private IssuerPlatform() {
    }

    /** The CREDIT FOR LOAD command that completes the load the card answered initForLoad to; null: refused. */
    public static byte[] signLoad(String orderId, byte[] initForLoad) {
        return null;
    }

    /** The commands that activate the card whose file 21 (issuer data) is cardInfo; null: refused. */
    public static byte[][] activate(byte[] cardInfo) {
        return null;
    }
}
