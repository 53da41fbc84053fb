/*
 * Shows ProposalList records in a RecyclerView as cards with business ID, content, state and
 * closed flag, and reports taps through an OnItemClickListener. The caller's list is held by
 * reference. onCreateViewHolder inflates a card and caches its text views, and onBindViewHolder
 * fills them and attaches the tap handler. The listener must be set before rows are bound, because
 * binding is the only place it is attached.
 */
package com.talveren.tian.proposal.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveren.tian.R;
import com.talveren.tian.proposal.model.ProposalList;

import java.util.List;

public class ProposalListAdapter extends RecyclerView.Adapter<ProposalListAdapter.ViewHolder> {
    private Context mContext;
    private List<ProposalList> mProposalList;
    private ProposalListAdapter.OnItemClickListener mOnItemClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView tvnumber;
        TextView tvname;
        TextView tvstate;
        TextView close;

        public ViewHolder(View convertView) {
            super(convertView);
            cardView = (CardView) convertView;
            tvnumber = convertView.findViewById(R.id.number);
            tvname = convertView.findViewById(R.id.name);
            tvstate = convertView.findViewById(R.id.state);
            close = convertView.findViewById(R.id.close);
        }
    }

    public ProposalListAdapter(Context context, List<ProposalList> proposalList) {
        mContext = context;
        mProposalList = proposalList;
        // Reading the size here means a null list fails at construction rather than at first
        // layout.
        Log.i("mProposalList2===", mProposalList.size() + "");
    }

    /**
     * Rows that are already bound get no click handler until they are bound again.
     */
    public void setOnItemClickListener(ProposalListAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ProposalListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.items, parent, false);
        final ProposalListAdapter.ViewHolder holder = new ProposalListAdapter.ViewHolder(view);
        Log.i("holder===", holder.toString());
        return holder;
    }

    @Override
    public void onBindViewHolder(final ProposalListAdapter.ViewHolder holder, int position) {
        ProposalList p = mProposalList.get(position);
        Log.i("p===", p.getBusinessID());
        holder.tvnumber.setText(p.getBusinessID());
        holder.tvname.setText(p.getBusinessContent());
        holder.tvstate.setText(p.getState());
        holder.close.setText(p.getIsClose());
        // With no listener, nothing is attached, but a handler set earlier on a recycled holder
        // stays in place.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens instead of taken from the bound
                    // position, so a row that has moved since binding reports its current place.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mProposalList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
