/*
 * A single shared access point to group storage. getInstance creates the instance lazily under a
 * class lock. The synchronized methods forward to one GroupChatGroupRepository, so calls made
 * through it run one at a time. Only saveGroup notifies listeners; status changes and removals do
 * not.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GroupEntityImpl implements IGroupEntity {

    public static IGroupEntity getInstance() {
        // Holding the class lock for both the check and the creation keeps two threads from each
        // building an instance.
        synchronized (GroupEntityImpl.class) {
            if (instance == null) {
                instance = new GroupEntityImpl();
            }
            return instance;
        }
    }

    protected GroupEntityImpl() {
        // A copy-on-write set ignores duplicate registrations and lets a listener unregister
        // itself during a callback without disturbing the loop in onChange.
        mListeners = new CopyOnWriteArraySet<>();
        mGroupRepository = new GroupChatGroupRepository();
    }

    @Override
    public void registerListener(IGroupEntityListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(IGroupEntityListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public synchronized void saveGroup(long id, GroupChat group) {
        mGroupRepository.saveGroup(id, group);
        // Listeners run on the caller's thread while this instance's lock is still held, after the
        // write has finished.
        onChange(id);
    }

    @Override
    public synchronized void saveGroupStatus(long id, GroupChat.GroupStatus status) {
        // Unlike saveGroup, this does not notify listeners.
        mGroupRepository.saveGroupStatus(id, status);
    }

    @Override
    public synchronized GroupChat fetchGroup(long id) {
        return mGroupRepository.fetchGroup(String.valueOf(id));
    }

    @Override
    public synchronized GroupChat.GroupStatus getGroupStatus(long id) {
        return mGroupRepository.getGroupStatus(id);
    }

    @Override
    public synchronized List<GroupChatMember> fetchMembers(long id) {
        return mGroupRepository.fetchMembers(id);
    }

    @Override
    public synchronized void remove(long id) {
        // Removal does not notify listeners.
        mGroupRepository.remove(id);
    }

    private void onChange(long id) {
        Log.e("GroupEntityRepository: onChange group " + id);
        // Iterates a snapshot of the set taken when the loop starts.
        for (IGroupEntityListener listener : mListeners) {
            listener.onGroupChange(id);
        }
    }

    private static IGroupEntity instance;
    private GroupChatGroupRepository mGroupRepository;
    private Set<IGroupEntityListener> mListeners;
}
