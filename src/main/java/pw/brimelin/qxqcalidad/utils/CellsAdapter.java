/*
 * Shows a list of quality records in a RecyclerView, one registry_row per Registry in list order.
 * The adapter holds the caller's list and reads it on every bind and count, so changes to that
 * list show once the view is notified. The location text passes through Functions.getQRShowFormat,
 * which keeps what follows the second colon: "E:12:Hall" becomes "Hall", and text with no second
 * colon is shown whole.
 */
package pw.brimelin.qxqcalidad.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pw.brimelin.qxqcalidad.R;
import pw.brimelin.qxqcalidad.model.Registry;

/**
 * Lists quality records: date, location as shown to people, element and state.
 */
public class CellsAdapter extends RecyclerView.Adapter<CellsAdapter.ViewHolder> {

  private final Context context;
  private final List<Registry> registries;

  public CellsAdapter(Context context, List<Registry> registries) {
    this.context = context;
    this.registries = registries;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the row itself.
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.registry_row, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Registry registry = registries.get(position);
    holder.dateTX.setText(registry.getFecha());
    holder.locationTX.setText(Functions.getQRShowFormat(registry.getUbicacion()));
    holder.elementTX.setText(registry.getElemento());
    holder.stateTX.setText(registry.getEstado());
  }

  @Override
  public int getItemCount() {
    return registries.size();
  }

  /**
   * Looks up the four TextViews once per row, so binding a recycled row only sets text.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView dateTX;
    final TextView locationTX;
    final TextView elementTX;
    final TextView stateTX;

    ViewHolder(View view) {
      super(view);
      dateTX = view.findViewById(R.id.dateTX);
      locationTX = view.findViewById(R.id.locationTX);
      elementTX = view.findViewById(R.id.elementTX);
      stateTX = view.findViewById(R.id.stateTX);
    }
  }
}
