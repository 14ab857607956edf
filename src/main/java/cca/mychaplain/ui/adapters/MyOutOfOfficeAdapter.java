/*
 * Shows one row per vacation with its start date, end date and replacing chaplain, and reports the
 * tapped vacation to a listener. onCreateViewHolder inflates a row. onBindViewHolder fills it and
 * stores the vacation in the holder so the click handler can read it later.
 */
package cca.mychaplain.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.VacationList;

import java.util.List;

public class MyOutOfOfficeAdapter extends RecyclerView.Adapter<MyOutOfOfficeAdapter.ViewHolder> {

    /**
     * Kept as the caller's list; the reference is final, but its contents are not copied.
     */
    private final List<VacationList> vacations;
    private OnListVacationInteractionListener listener;

    public MyOutOfOfficeAdapter(List<VacationList> vacations, OnListVacationInteractionListener listener) {
        this.vacations = vacations;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vacations, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Storing the item on the holder lets the click handler read whatever vacation the holder
        // shows at tap time, not one from an earlier bind.
        holder.item = vacations.get(position);
        holder.startDate.setText(vacations.get(position).getStartDate());
        holder.endDate.setText(vacations.get(position).getEndDate());
        holder.replChaplain.setText(vacations.get(position).getReplacingChaplainFullName());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onListClickInteraction(holder.item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return vacations.size();
    }

    /**
     * view keeps the row root so onBindViewHolder can attach the click listener to the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public VacationList item;

        @BindView(R.id.startDate)
        public TextView startDate;
        @BindView(R.id.endDate)
        public TextView endDate;
        @BindView(R.id.replacing_chaplain)
        public TextView replChaplain;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
        }

    }

    /**
     * Receives the whole VacationList of the tapped row rather than its position.
     */
    public interface OnListVacationInteractionListener {
        void onListClickInteraction(VacationList item);
    }
}
