package tokens;

/**
 * A handle whose dispose() releases what it stands for (a subscription, a registration...).
 */
public abstract class BaseToken {
    public abstract void dispose();
}
