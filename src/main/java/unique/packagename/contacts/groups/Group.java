/*
 * In-memory node of a contact-group tree. Each group carries its id, its parent's id (0 marks a
 * root), a name, a provider row id and a default flag, plus mutable lists of member contacts and
 * child groups. Paths are built by walking parent ids through a SparseArray keyed by group id.
 * Equality and hashing use the scalar fields only, never the contact or child lists.
 */
package unique.packagename.contacts.groups;

import android.util.SparseArray;

import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

public class Group {
	private int mId;
	private int mParentId;
	private String mName;
	private List<Contact> contacts = new ArrayList<Contact>(); 
	private List<Group> childs = new ArrayList<Group>();
	/**
	 * Provider _ID of the group row, separate from mId, which GroupsDaoImpl fills from the group's
	 * source id.
	 */
	private int mRowId;
	private boolean mIsDefault= false;
		
	public Group(int id, int parentId, String name, boolean isDefault) {
		mId=id;
		mParentId = parentId;
		mName = name;
		mIsDefault = isDefault;
	}

	public Group(int id, int parentId, String name) {
		this(id, parentId, name, false);
	}	
	
	public int getId() {
		return mId;
	}
	
	public int getParentId() {
		return mParentId;
	}
	
	public String getName() {
		return mName;
	}	
	
	public void addContact(Contact contact) {
		contacts.add(contact);
	}
	
	/**
	 * Returns the field itself, so changes made by callers alter this group's membership.
	 */
	public List<Contact> getContacts() {
		return contacts;
	}	
	
	public void addChild(Group g) {
		childs.add(g);
	}

	public List<Group> getChilds() {
		return childs;
	}		
	
	public void setRowId(int rowId) {
		mRowId = rowId;
	}	
	
	public int getRowId() {
		return mRowId;
	}	
	
	public boolean isDefault() {
        return mIsDefault;
    }

    public void setDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }
    
    public void removeChildrens() {
    	childs.clear();
    }	
	
	/**
	 * Recurses up the parent chain until it reaches a parent id of 0, and every id on that chain
	 * must be present in groups. Example: 7 ("Team", parent 5) and 5 ("Work", parent 0) give
	 * "/Work/Team".
	 */
	public static String getGroupPath(SparseArray<Group> groups, int groupId) {
		Group g = groups.get(groupId);
		if (g.getParentId() == 0)
			return "/" + g.getName();
		else
			return getGroupPath(groups, g.getParentId()) + "/" + g.getName();
	}
	
	@Override
	public String toString() {
		return "Group [mId=" + mId + ", mParentId=" + mParentId + ", mName="
				+ mName + ", mRowId=" + mRowId + ", mIsDefault=" + mIsDefault
				+ "]";
	}

	/**
	 * 1231 and 1237 are the values Boolean.hashCode uses for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mId;
		result = prime * result + (mIsDefault ? 1231 : 1237);
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + mParentId;
		result = prime * result + mRowId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Group other = (Group) obj;
		if (mId != other.mId)
			return false;
		if (mIsDefault != other.mIsDefault)
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mParentId != other.mParentId)
			return false;
		if (mRowId != other.mRowId)
			return false;
		return true;
	}

        
}
