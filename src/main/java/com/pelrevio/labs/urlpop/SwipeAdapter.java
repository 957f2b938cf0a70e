/*
 * Binds PopUrl entries to swipeable rows; swiping from the right edge reveals delete, edit-label
 * and edit-URL buttons. Rows are rendered from the PopUrlList passed to the constructor, which the
 * caller holds too. Each row button first changes the copy stored through Prefser under "mydata",
 * then mirrors the change with remove and insert at the same index. This relies on the stored list
 * and the in-memory list having the same order. After a change, the copy service is stopped and
 * started again when the auto-reload preference is on.
 */
package com.pelrevio.labs.urlpop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.pwittchen.prefser.library.Prefser;
import com.pelrevio.labs.urlpop.objects.PopUrl;
import com.pelrevio.labs.urlpop.objects.PopUrlList;
import com.pelrevio.labs.urlpop.service.ServiceCopyPop;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import java.util.List;

public class SwipeAdapter extends BaseSwipeAdapter<SwipeAdapter.ViewHolder> {
    /**
     * The same instance the caller passed in. add, insert and remove change it directly, so the
     * caller sees every change.
     */
    private PopUrlList popUrlList;

    public SwipeAdapter(PopUrlList popUrlList) {
        this.popUrlList = popUrlList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();

        // Listeners are attached once per created holder. They read the row's current position at
        // click time, so they keep working after the holder is rebound to another entry.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_swipeable, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        final SwipeLayout swipeLayout = viewHolder.swipeLayout;
        // Rows open by dragging from the right edge, and the buttons slide out with the surface.
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {

            }
        });


        // Deletes the row: the entry goes from the stored list first and then from the adapter, at
        // the same position in both.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefser prefser = new Prefser(context);
                PopUrlList popUrlListLocal = prefser.get("mydata", PopUrlList.class, null);
                // The position is read before the adapter changes, so both removals use the same
                // index.
                popUrlListLocal.getPopUrls().remove(viewHolder.getPosition());
                prefser.put("mydata", popUrlListLocal);
                SwipeAdapter.this.remove(viewHolder.getPosition());
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                if(sp.getBoolean("preferences_show_bubble_list_reload_auto" ,false)) {
                    context.stopService(new Intent(context, ServiceCopyPop.class));
                    context.startService(new Intent(context, ServiceCopyPop.class));
                }

            }
        });

        // Opens a dialog prefilled with the stored label of this row. On OK it writes the new
        // label back to storage and refreshes the row.
        viewHolder.editLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the dialog opens, and both the prefill and the OK
                // handler index by it.
                final int thePosition = viewHolder.getPosition();

                AlertDialog alert = new AlertDialog.Builder(context).create();

                alert.setTitle("Edit Label");

                final EditText input = new EditText(context);
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            alert.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                alert.setView(input);

                Prefser prefser = new Prefser(context);
                // The prefill reads the stored list rather than the in-memory one, so the key
                // "mydata" must exist.
                PopUrlList popUrlListLocal = prefser.get("mydata", PopUrlList.class, null);
                input.setText(popUrlListLocal.getPopUrls().get(thePosition).getLabel());

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Prefser prefser = new Prefser(context);

                        // Reloads the stored list at OK time, so it uses the state as of the
                        // confirmation, not as of when the dialog opened.
                        PopUrlList prefUrlList = prefser.get("mydata", PopUrlList.class, null);
                        PopUrl popUrlEdit = prefUrlList.getPopUrls().get(thePosition);
                        // The stored entry is changed in place and then set back at the same index
                        // before the list is saved.
                        popUrlEdit.setLabel(input.getText().toString());
                        prefUrlList.getPopUrls().set(thePosition, popUrlEdit);
                        prefser.put("mydata", prefUrlList);
                        // Removing and reinserting the edited object replaces the old row in the
                        // in-memory list and redraws it.
                        SwipeAdapter.this.remove(viewHolder.getPosition());
                        SwipeAdapter.this.insert(popUrlEdit, thePosition);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        if(sp.getBoolean("preferences_show_bubble_list_reload_auto", false)) {
                            context.stopService(new Intent(context, ServiceCopyPop.class));
                            context.startService(new Intent(context, ServiceCopyPop.class));
                        }
                    }
                });

                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }
        });



        // Same flow as the label editor, but it edits the URL shown as the sublabel.
        viewHolder.editSubLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int thePosition = viewHolder.getPosition();

                AlertDialog alert = new AlertDialog.Builder(context).create();

                alert.setTitle("Edit URL");

                final EditText input = new EditText(context);
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            alert.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                alert.setView(input);

                Prefser prefser = new Prefser(context);
                PopUrlList popUrlListLocal = prefser.get("mydata", PopUrlList.class, null);
                // Prefills the field with the stored URL at the captured position.
                input.setText(popUrlListLocal.getPopUrls().get(thePosition).getUrl());

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Prefser prefser = new Prefser(context);

                        PopUrlList prefUrlList = prefser.get("mydata", PopUrlList.class, null);
                        PopUrl popUrlEdit = prefUrlList.getPopUrls().get(thePosition);
                        // Only the URL changes; the label of the entry is kept.
                        popUrlEdit.setUrl(input.getText().toString());
                        prefUrlList.getPopUrls().set(thePosition, popUrlEdit);
                        prefser.put("mydata", prefUrlList);
                        // Removing and reinserting the edited object refreshes the in-memory list
                        // and the visible row.
                        SwipeAdapter.this.remove(viewHolder.getPosition());
                        SwipeAdapter.this.insert(popUrlEdit, thePosition);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        if(sp.getBoolean("preferences_show_bubble_list_reload_auto", false)) {
                            context.stopService(new Intent(context, ServiceCopyPop.class));
                            context.startService(new Intent(context, ServiceCopyPop.class));
                        }
                    }
                });

                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The base swipe adapter's binding is called first.
        super.onBindViewHolder(viewHolder, position);

        List<PopUrl> popUrls = popUrlList.getPopUrls();
        // The label goes in the main text and the URL in the sublabel. position indexes the
        // in-memory list.
        viewHolder.listlabel.setText(popUrls.get(position).getLabel());
        viewHolder.listsublabel.setText(popUrls.get(position).getUrl());
    }

    @Override
    public int getItemCount() {
        return popUrlList.getPopUrls().size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an entry's id changes whenever rows before it are
        // added, removed or moved.
        return position;
    }

    public void add(PopUrl popUrl) {
        // Inserting at the current size appends. For example, with 3 entries the new one goes to
        // index 3.
        insert(popUrl, popUrlList.getPopUrls().size());
    }

    public void insert(PopUrl popUrl, int position) {
        // Open rows are closed before positions shift; null is passed as the row to keep open.
        closeAllExcept(null);
        popUrlList.getPopUrls().add(position, popUrl);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        popUrlList.getPopUrls().remove(position);
        // The open state is cleared at the removed position after the entry is gone.
        closeItem(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds the row's two text views and its three action buttons, looked up once when the row is
     * inflated.
     */
    public static class ViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {
        public TextView listlabel;
        public TextView listsublabel;
        public Button deleteButton;
        public Button editLabelButton;
        public Button editSubLabelButton;


        public ViewHolder(View itemView) {
            super(itemView);
            listlabel = (TextView) itemView.findViewById(R.id.listlabel);
            listsublabel = (TextView) itemView.findViewById(R.id.listsublabel);
            deleteButton = (Button) itemView.findViewById(R.id.delete);
            editLabelButton = (Button) itemView.findViewById(R.id.edit_label);
            editSubLabelButton = (Button) itemView.findViewById(R.id.edit_sub_lablel);
        }
    }

}
