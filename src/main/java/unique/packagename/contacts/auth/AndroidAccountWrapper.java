/*
 * Adapts a platform Account to the IAccount interface and identifies it by the string name#type;
 * display name, toString, equality and hashing all derive from that id.
 */
package unique.packagename.contacts.auth;

import android.accounts.Account;

import com.jalvatra.contacts.IAccount;

public class AndroidAccountWrapper implements IAccount {

	private Account mAccount;
	
	public AndroidAccountWrapper(Account account) {
		mAccount = account;
	}
	
	@Override
	public String getId() {
		
		// Example: name "u1" and type "t.x" give "u1#t.x", so equal names under different types
		// stay distinct.
		return String.format("%s#%s", mAccount.name,mAccount.type);
	}

	@Override
	public String getDisplayName() {
		return getId();
	}

	@Override
	public String getType() {
		return mAccount.type;
	}

	@Override
	public String getName() {
		return mAccount.name;
	}
	
	@Override
	public boolean equals(Object o) {
		if ((!(o instanceof AndroidAccountWrapper))) {
			return false;
		}
		
		if(o == this){
			return true;
		}
		
		final AndroidAccountWrapper other = (AndroidAccountWrapper)o;
		
		// Wrappers around different Account objects with the same name and type compare equal.
		return other.getId().equals(this.getId());
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	@Override
	public String toString() {
		return getId();
	}

}
