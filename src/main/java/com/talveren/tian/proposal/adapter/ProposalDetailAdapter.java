/*
 * Shows a list of ProposalDetails records in a RecyclerView, one card per record with its
 * operation date, staff, operation and remark. The caller's list is held by reference.
 * onCreateViewHolder inflates a card and caches its four text views in a ViewHolder, and
 * onBindViewHolder copies one record's strings into them.
 */
package com.talveren.tian.proposal.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveren.tian.R;
import com.talveren.tian.proposal.model.ProposalDetails;

import java.util.List;

public class ProposalDetailAdapter extends RecyclerView.Adapter<ProposalDetailAdapter.ViewHolder>{
    private Context mContext;
    /**
     * The list is not copied, so later edits to the caller's list appear only after the adapter is
     * notified of them.
     */
    private List<ProposalDetails> mProposalDetailsList;
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvDate;
        TextView tvStaff;
        TextView tvOperation;
        TextView remark;
        public ViewHolder(View convertView) {
            super(convertView);
            // The root view of the proposalitem layout must be a CardView, or this cast throws.
            cardView=(CardView) convertView;
            tvDate=convertView.findViewById(R.id.operationDate);
            tvStaff=convertView.findViewById(R.id.operationStaff);
            tvOperation=convertView.findViewById(R.id.operation);
            remark=convertView.findViewById(R.id.remark);
        }
    }

    public ProposalDetailAdapter(Context context,List<ProposalDetails> proposalDetailsList) {
        mContext = context;
        mProposalDetailsList=proposalDetailsList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null context passed to the constructor is replaced by the parent's context on the
        // first inflate.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view= LayoutInflater.from(mContext).inflate(R.layout.proposalitem,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProposalDetails p =mProposalDetailsList.get(position);
        holder.tvDate.setText(p.getOperationDate());
        holder.tvStaff.setText(p.getOperationStaff());
        holder.tvOperation.setText(p.getOperation());
        holder.remark.setText(p.getRemark());
    }

    @Override
    public int getItemCount() {
        return mProposalDetailsList.size();
    }
}
