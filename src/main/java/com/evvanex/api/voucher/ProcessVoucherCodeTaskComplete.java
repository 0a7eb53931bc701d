/*
 * Callback that receives the voucher task's result on completion.
 */
package com.evvanex.api.voucher;

import com.evvanex.model.VoucherApiResponse;

public interface ProcessVoucherCodeTaskComplete {
	
	public void processVoucherCodeTaskComplete(VoucherApiResponse apiResponse);
	
}
