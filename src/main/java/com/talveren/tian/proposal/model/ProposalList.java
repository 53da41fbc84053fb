/*
 * Holds one proposal summary as four strings, business ID, content, state and closed flag.
 * ProposalListAdapter shows these in a card and logs the ID on each bind.
 */
package com.talveren.tian.proposal.model;

public class ProposalList {
    private String BusinessID;
    private String BusinessContent;
    private String State;
    /**
     * This field is read and written through getIsClose and setIsClose, whose names differ from
     * the field's.
     */
    private String IsClosed;

    /**
     * The values are passed through unchecked, null included.
     */
    public ProposalList(String businessID,String businessContent,String state,String isClose){
        setBusinessID(businessID);
        setBusinessContent(businessContent);
        setState(state);
        setIsClose(isClose);
    }

    public String getBusinessID() {
        return BusinessID;
    }

    public void setBusinessID(String businessID) {
        BusinessID = businessID;
    }

    public String getBusinessContent() {
        return BusinessContent;
    }

    public void setBusinessContent(String businessContent) {
        BusinessContent = businessContent;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getIsClose() {
        return IsClosed;
    }

    public void setIsClose(String isClose) {
        IsClosed = isClose;
    }
}
