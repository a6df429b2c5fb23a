/*
 * Forwards third-party SDK callbacks of type 1 to AdvertUtil.onFacebookAdvertCalled, passing the
 * data array through unchanged.
 */
package de.qualatra.android.generic.advert;

import de.qualatra.ems.mobile.sdk.util.ThirdPartyConnectorInterface;

public class FacebookAudienceConnector implements ThirdPartyConnectorInterface {

    @Override
    public void call(Object... data) {

        AdvertUtil.onFacebookAdvertCalled(data);
    }

    @Override
    public boolean isTypeOf(int type) {
        return type == 1;
    }
}
