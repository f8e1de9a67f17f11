// Stand-in for tiny.lib's ad callbacks.
package tiny.lib.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();
}
