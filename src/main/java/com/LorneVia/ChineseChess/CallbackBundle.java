/*
 * Callback that hands a result Bundle back to whoever registered it.
 */
package com.LorneVia.ChineseChess;

import android.os.Bundle;

public interface CallbackBundle {
	public void callback(Bundle out);
}
