// Stand-in for the 37 SDK's result listener (the SDK is a sign-in and billing service that is not
// rebuilt).
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
