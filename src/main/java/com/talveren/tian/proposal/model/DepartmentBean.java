/*
 * Holds one organization unit as four strings, its ID, name, level and parent. The constructor
 * sets all four, and the setters can change them later.
 */
package com.talveren.tian.proposal.model;

public class DepartmentBean {

    private String OrgID;
    private String OrgName;
    private String OrgLevel;
    /**
     * The parent is kept only as a plain string, and no reference to another DepartmentBean is
     * held.
     */
    private String ParentOrg;

    public DepartmentBean(String orgID,String orgName, String orgLevel, String parentOrg){
        setOrgID(orgID);
        setOrgName(orgName);
        setOrgLevel(orgLevel);
        setParentOrg(parentOrg);
    }

    public String getOrgID() {
        return OrgID;
    }

    public void setOrgID(String orgID) {
        OrgID = orgID;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public String getOrgLevel() {
        return OrgLevel;
    }

    public void setOrgLevel(String orgLevel) {
        OrgLevel = orgLevel;
    }

    public String getParentOrg() {
        return ParentOrg;
    }

    public void setParentOrg(String parentOrg) {
        ParentOrg = parentOrg;
    }
}
