/*
 * Handles a successful in-app purchase intent task by launching the returned status's resolution
 * from the Pay object's activity, using request code 6666. If the intent cannot be sent, the
 * exception is printed and passed to Pay.onErrorProcess with code -1.
 */
package app.billing;

import android.content.IntentSender;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import tortafen.octomobsdk.features.billing.Pay;

import org.jetbrains.annotations.Nullable;

public final class PurchaseSuccessListener implements OnSuccessListener<PurchaseIntentResult> {

    public final Pay pay;

    public PurchaseSuccessListener(Pay pay) {

        this.pay = pay;

    }

    @Override
    public void onSuccess(@Nullable PurchaseIntentResult result) {

        // A null result or status leaves hasResolution false, so nothing is launched and no error
        // is reported.
        Status status = null;

        if(result != null) {

            status = result.getStatus();

        }

        boolean hasResolution = false;

        if(status != null) {

            hasResolution = status.hasResolution();

        }

        if(hasResolution && status != null) {

            try {

                status.startResolutionForResult(pay.getActivity(), 6666);

            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();

                pay.onErrorProcess(-1, e);

            }

        }

    }

}
