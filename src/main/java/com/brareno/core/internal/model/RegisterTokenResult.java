package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * Answer to the push token registration: whether the member allows push notifications.
 */
public class RegisterTokenResult {

    private YN c2dmNotificationYn;

    public boolean isC2dmNotificationYn() {
        return c2dmNotificationYn == YN.Y;
    }

    @Override
    public String toString() {
        return "RegisterTokenResult [c2dmNotificationYn=" + c2dmNotificationYn + "]";
    }

}
