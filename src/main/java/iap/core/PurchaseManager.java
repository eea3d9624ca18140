/*
 * Holds one lazily created shared instance whose session field starts out null and is only reset
 * to null by the constructor.
 */
package iap.core;

import iap.data.SessionInfo;

public class PurchaseManager {
	public static PurchaseManager instance;
	public SessionInfo session = null;
	public PurchaseManager(){
		session = null;
	}
	public static PurchaseManager getInstance(){
		if(instance == null){
			instance = new PurchaseManager();
		}
		return instance;
	}
}
