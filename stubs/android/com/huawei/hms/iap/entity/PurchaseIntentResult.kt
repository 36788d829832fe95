// Stand-in for Huawei IAP's purchase intent result (HMS is not served by the registries).
package com.huawei.hms.iap.entity

import com.huawei.hms.support.api.client.Status

class PurchaseIntentResult(val status: Status)
