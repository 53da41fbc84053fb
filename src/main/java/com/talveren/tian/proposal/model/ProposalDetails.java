/*
 * Holds one operation record of a proposal as four strings, date, staff, operation and remark.
 * ProposalDetailAdapter shows each of them in its own text view of a card.
 */
package com.talveren.tian.proposal.model;

public class ProposalDetails {
    /**
     * The date is kept as unparsed text, so its format is whatever the caller supplies.
     */
    private String OperationDate;
    private String OperationStaff;
    private String Operation;
    private String Remark;

    /**
     * Each value goes through its setter, so none is checked and null is accepted.
     */
    public ProposalDetails(String operationDate,String operationStaff,String operation,String remark){
        setOperationDate(operationDate);
        setOperationStaff(operationStaff);
        setOperation(operation);
        setRemark(remark);
    }

    public String getOperationDate() {
        return OperationDate;
    }

    public void setOperationDate(String operationDate) {
        OperationDate = operationDate;
    }

    public String getOperationStaff() {
        return OperationStaff;
    }

    public void setOperationStaff(String operationStaff) {
        OperationStaff = operationStaff;
    }

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
