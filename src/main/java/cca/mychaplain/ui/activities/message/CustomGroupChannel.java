package cca.mychaplain.ui.activities.message;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;

/**
 * One row of the Messages tab: a header (type only), a channel with the other member it shows, or
 * the load-more row.
 */
public class CustomGroupChannel {
    /** A GroupChannelType value; the load-more row sorts after every other type. */
    private int type;
    private GroupChannel data;
    private Member member;
    private String fullName;
    private boolean loadMoreItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupChannel getData() {
        return data;
    }

    public void setData(GroupChannel data) {
        this.data = data;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isLoadMoreItem() {
        return loadMoreItem;
    }

    public void setLoadMoreItem(boolean loadMoreItem) {
        this.loadMoreItem = loadMoreItem;
        if (loadMoreItem) {
            type = Integer.MAX_VALUE;
        }
    }
}
