/*
 * A tag with a name, a chain id that defaults to AppConstants.DEFAULT_CHAIN_ID, and a numeric id.
 * equals and compareTo share one rule: two tags match when they have the same chain and the same
 * trimmed name, or when their ids are equal.
 */
package com.draveto.auto.model;

import com.draveto.auto.AppConstants;

public class TagItem implements Comparable<TagItem> {
    protected String tag_name;
    protected long chain_id = AppConstants.DEFAULT_CHAIN_ID;
    protected long id;

    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj instanceof TagItem) {
            TagItem item = (TagItem) obj;
            String tagName = item.getTag_name();
            long currentTag = this.id;
            long serverTag = item.getId();
            long default_chain = item.getChain_id();

            isSame = this.chain_id == default_chain;

            // Since & binds tighter than ||, this reads as (same name & same chain) || same id.
            // For example, tags named "oil " and "oil" on one chain are equal even with ids 3 and
            // 7. Both names must be non-null, because each one is trimmed.
            isSame = this.tag_name.trim().equals(tagName.trim()) & isSame || (currentTag == serverTag);
        } else {
            isSame = super.equals(obj);
        }

        return isSame;
    }

    public long getChain_id() {
        return chain_id;
    }

    public long getId() {
        return id;
    }

    public String getTag_name() {
        return this.tag_name;
    }

    public void setChain_id(long chain_id) {
        this.chain_id = chain_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    @Override
    public String toString() {
        return "TagItem{" +
                "tag_name='" + tag_name + '\'' +
                ", chain_id=" + chain_id +
                ", id=" + id +
                '}';
    }

    @Override
    public int compareTo(TagItem obj) {
        long serverTag = obj.getId();
        String tagName = obj.getTag_name();
        long default_chain = obj.getChain_id();

        boolean isSame = this.chain_id == default_chain;

        // Returns 0 under the same rule as equals and otherwise orders by id, so ids 3 and 7 with
        // different names give -1.
        int result = isSame & this.tag_name.trim().equals(tagName.trim()) ? 0 : this.id == serverTag ? 0 : this.id < serverTag ? -1 : 1;
        return result;
    }

    public TagItem(String tag_name, long chain_id, long id) {
        this.tag_name = tag_name;
        this.chain_id = chain_id;
        this.id = id;
    }

    public TagItem(String tag_name, long id) {
        this.tag_name = tag_name;
        this.id = id;
    }

    public TagItem() {
    }
}
