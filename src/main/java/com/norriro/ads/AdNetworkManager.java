/*
 * Keeps one shared pair of ad networks, a primary and a secondary, each built from an AdProvider
 * value and initialized with its own argument array. initNetwork asks the primary for an ad and,
 * when the primary reports a failure, requests one from the secondary with the second key.
 * initialize must run before initNetwork, because both network fields stay null until then.
 */
package com.norriro.ads;

import android.app.Activity;

import com.norriro.ads.core.AdListener;
import com.norriro.ads.core.AdNetwork;
import com.norriro.ads.core.AdProvider;
import com.norriro.ads.inmobi.InMobiAdNetwork;
import com.norriro.ads.startapp.StartAppAdNetwork;

public class AdNetworkManager {
    private static AdNetworkManager instance;
    private AdNetwork primaryNetwork;
    private AdNetwork secondaryNetwork;

    /**
     * Creates the manager on the first call and returns that same object on later calls.
     */
    public static AdNetworkManager getInstance() {
        if (instance == null) {
            synchronized (AdNetworkManager.class) {
                instance = new AdNetworkManager();
            }
        }

        return instance;
    }

    /**
     * Each argument array goes only to its own network, so its required length depends on the
     * provider: InMobi reads args[0], StartApp reads args[0] and args[1]. Calling this again
     * replaces both networks.
     */
    public void initialize(Activity activity, AdProvider primaryProvider, AdProvider secondaryProvider, String[] primaryProviderArgs, String[] secondaryProviderArgs) {
        primaryNetwork = createNetwork(primaryProvider);
        secondaryNetwork = createNetwork(secondaryProvider);

        primaryNetwork.initialize(activity, primaryProviderArgs);
        secondaryNetwork.initialize(activity, secondaryProviderArgs);
    }

    /**
     * Any provider without its own case falls to InMobi; a null provider makes the enum switch
     * throw NullPointerException.
     */
    private AdNetwork createNetwork(AdProvider provider) {
        AdNetwork network;
        switch (provider) {
            case INMOBI:
                network = new InMobiAdNetwork();
                break;
            case START_APP:
                network = new StartAppAdNetwork();
                break;
            default:
                network = new InMobiAdNetwork();
                break;
        }
        return network;
    }

    /**
     * keys[0] is the primary's ad key and keys[1] the secondary's, so the fallback needs at least
     * two entries.
     */
    public void initNetwork(final Activity activity, final String[] keys) {
        primaryNetwork.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                // fall back to the secondary network when the primary one fails
                secondaryNetwork.loadAd(activity, keys[1]);
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdHidden() {
            }
        });
        // The listener is set before loading so that the load's failure event reaches the
        // fallback.
        primaryNetwork.loadAd(activity, keys[0]);
    }
}
