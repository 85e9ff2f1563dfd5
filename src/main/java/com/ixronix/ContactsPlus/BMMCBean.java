/*
 * Plain data holder of six string properties, each with a getter and setter that store and return
 * the value unchanged. Nothing validates or converts the values, and each stays null until set.
 */
package com.ixronix.ContactsPlus;

// 实体类
public class BMMCBean {
    private String allname;
    private String name;
    private String level;
    /**
     * Kept as a String rather than a boolean, so callers compare text values.
     */
    private String isNode;
    private String parentName;
    private String qy;

    public String getAllname() {
        return allname;
    }

    public void setAllname(String allname) {
        this.allname = allname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIsNode() {
        return isNode;
    }

    public void setIsNode(String isNode) {
        this.isNode = isNode;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getQy() {
        return qy;
    }

    public void setQy(String qy) {
        this.qy = qy;
    }
}
