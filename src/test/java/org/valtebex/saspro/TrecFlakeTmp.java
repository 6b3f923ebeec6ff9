package org.valtebex.saspro;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrecFlakeTmp extends JobSupport {
    @Test
    public void loop() throws Exception {
        for (int i = 0; i < 40; i++) {
            freshApp();
            try {
                signedIn();
            } catch (AssertionError e) {
                System.out.println("FLAKE " + i + " " + e.getMessage() + " dialog=" + (ShadowAlertDialog.getLatestAlertDialog() == null ? null
                        : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        }
    }
}
