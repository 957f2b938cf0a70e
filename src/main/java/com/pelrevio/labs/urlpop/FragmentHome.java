/*
 * Shows the saved URL entries in a list whose rows can be swiped or drag-sorted, and starts, stops
 * or restarts the ServiceCopyPop service from a row of buttons. The list is held in two places: a
 * PopUrlList stored through Prefser under the key "mydata", and the in-memory list inside
 * SwipeAdapter. Each add or move writes the stored copy first and then makes the same change in
 * the adapter at the same index, so both lists must keep the same order. onCreateView wires the
 * recycler, fills it through refreshList and attaches the handlers. When the auto-reload
 * preference is on, list changes call cycleService.
 */
package com.pelrevio.labs.urlpop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.github.pwittchen.prefser.library.Prefser;
import com.google.android.gms.ads.AdView;
import com.pelrevio.labs.poplibrary.DragSortRecycler;
import com.pelrevio.labs.thecorelibrary.BaseFragment;
import com.pelrevio.labs.thecorelibrary.PreferencesFragment;
import com.pelrevio.labs.urlpop.objects.PopUrl;
import com.pelrevio.labs.urlpop.objects.PopUrlList;
import com.pelrevio.labs.urlpop.service.ServiceCopyPop;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * mAdview, requsetAdFromAdService and displayInterstitial are used below but not declared here, so
 * they are inherited.
 */
public class FragmentHome extends BaseFragment {
    /**
     * Logcat tag for the drag-and-drop log lines.
     */
    final String TAG = "MainActivity";
    private SuperRecyclerView mRecycler;
    private SwipeAdapter mAdapter;
    /**
     * Created empty in onCreateView and handed to the adapter, which changes this same object on
     * add, insert and remove.
     */
    PopUrlList popUrlList;
    /**
     * True while the drag touch listener is attached to the recycler. The sort button flips it,
     * and each completed move resets it to false.
     */
    private boolean isSortableList = false;
    /**
     * Built at the end of onCreateView. It is read only inside click and move handlers, which run
     * after onCreateView has returned, so it is already set when they fire.
     */
    private Configuration croutonConfig;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        mRecycler = (SuperRecyclerView) view.findViewById(R.id.list);


        mRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        mRecycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        popUrlList = new PopUrlList();
        // The adapter renders straight from popUrlList, so refreshList and the add handler fill
        // the list through mAdapter rather than through popUrlList itself.
        mAdapter = new SwipeAdapter(popUrlList);
        mRecycler.setAdapter(mAdapter);
        // Single mode keeps at most one row swiped open at a time.
        mAdapter.setMode(SwipeItemManagerInterface.Mode.Single);

        // configure drag and drop sorting

        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        // Dragging starts from the row's label view, not from the whole row.
        dragSortRecycler.setViewHandleId(R.id.listlabel);
        dragSortRecycler.setFloatingAlpha(0.4f);
        dragSortRecycler.setFloatingBgColor(getResources().getColor(R.color.blue_dark));
        dragSortRecycler.setAutoScrollSpeed(0.3f);
        dragSortRecycler.setAutoScrollWindow(0.1f);

        // Runs after the user drops a row. It reorders the stored list, makes the same move in the
        // adapter, saves the stored list and then leaves sort mode.
        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                Log.d(TAG, "onItemMoved " + from + " to " + to);
                Prefser prefser = new Prefser(getActivity());
                PopUrlList popUrlListLocal = prefser.get("mydata", PopUrlList.class, null);
                // Remove then insert. For example, with stored [A,B,C,D], from=1 and to=3:
                // removing index 1 gives [A,C,D], and inserting B at 3 gives [A,C,D,B]. The key
                // "mydata" must already exist here.
                PopUrl itemNew = popUrlListLocal.getPopUrls().remove(from);
                popUrlListLocal.getPopUrls().add(to, itemNew);
                prefser.put("mydata", popUrlListLocal);
                // Applying the same remove/insert pair to the adapter keeps its order identical to
                // the stored list.
                mAdapter.remove(from);
                mAdapter.insert(itemNew, to);
                // Sort mode ends after a single move. The flag is reset below so the next press of
                // the sort button attaches the listener again.
                mRecycler.removeOnItemTouchListener(dragSortRecycler);

                isSortableList = false;
                Crouton.makeText(getActivity(),
                        getResources().getString(R.string.drag_drop_disabled),
                        Style.ALERT, mRecycler).setConfiguration(croutonConfig).show();

                // Action for automatic list reload upon drag and drop
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The auto-reload preference defaults to false, so without it the service keeps
                // its old list until it is reloaded by hand.
                if (sp.getBoolean("preferences_show_bubble_list_reload_auto", false)) {
                    cycleService();
                }
            }
        });

        dragSortRecycler.setOnDragStateChangedListener(new DragSortRecycler.OnDragStateChangedListener() {
            @Override
            public void onDragStart() {
                Log.d(TAG, "Drag Start");
            }

            @Override
            public void onDragStop() {
                Log.d(TAG, "Drag Stop");
            }
        });

        // The decoration and scroll listener stay attached all the time. Dragging only becomes
        // possible once the sort button adds the touch listener.
        mRecycler.addItemDecoration(dragSortRecycler);
        mRecycler.setOnScrollListener(dragSortRecycler.getScrollListener());

        // Must run after mAdapter exists, because it appends the stored entries through the
        // adapter.
        refreshList();

       // Start service if launched with the LAUNCH flag
        Bundle data = getActivity().getIntent().getExtras();
        // A "LAUNCH" extra equal to "YES" on the host activity's intent starts the service.
        // onResume repeats the same check.
        if(data != null && data.getString("LAUNCH") != null && data.getString("LAUNCH").equals("YES")) {
            Intent intent = new Intent(this.getActivity(),
                    ServiceCopyPop.class);
            getActivity().startService(intent);
        }

        // START SERVICE
        final FancyButton buttonStart = (FancyButton) view.findViewById(R.id.start_service);
        // Starts the service and confirms this with a crouton anchored to the list.
        buttonStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ServiceCopyPop.class);
                getActivity().startService(intent);

                // Notify user that service has been started
                Crouton.makeText(getActivity(),
                        getResources().getString(R.string.started),
                        Style.CONFIRM, mRecycler).setConfiguration(croutonConfig).show();
            }
        });

        // STOP SERVICE
        final FancyButton buttonStop = (FancyButton) view.findViewById(R.id.stop_service);
        buttonStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ServiceCopyPop.class);
                getActivity().stopService(intent);

                // Notify user that service has been stopped
                Crouton.makeText(getActivity(),
                        getResources().getString(R.string.stopped),
                        Style.ALERT, mRecycler).setConfiguration(croutonConfig).show();
            }
        });

        // RELOAD SERVICE
        final FancyButton buttonCycle = (FancyButton) view.findViewById(R.id.cycle_service);
        // Restarts the service, then shows an info crouton.
        buttonCycle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cycleService();

                // Notify user that the bubble list has been reloaded
                Crouton.makeText(getActivity(),
                        getResources().getString(R.string.bubble_list_reloaded),
                        Style.INFO, mRecycler).setConfiguration(croutonConfig).show();
            }
        });

        final FancyButton buttonSettings = (FancyButton) view.findViewById(R.id.settings);
        // Shows an interstitial ad and then opens the preferences screen as a child fragment. The
        // cast throws ClassCastException unless the host activity is a MaterialNavigationDrawer.
        buttonSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Random random = new Random();

                int m = random.nextInt(100);
                displayInterstitial();

                ((MaterialNavigationDrawer) getActivity()).setFragmentChild(
                        new PreferencesFragment(), getResources()
                                .getString(R.string.settings));
            }
        });

        FancyButton buttonSort = (FancyButton) view.findViewById(R.id.sortbutton);
        buttonSort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles drag mode by attaching or detaching the touch listener, and tells the
                // user which state is now active.
                if (isSortableList) {
                    mRecycler.removeOnItemTouchListener(dragSortRecycler);
                    Crouton.makeText(getActivity(),
                            getResources().getString(R.string.drag_drop_disabled),
                            Style.ALERT, mRecycler).setConfiguration(croutonConfig).show();

                } else {
                    mRecycler.addOnItemTouchListener(dragSortRecycler);
                    Crouton.makeText(getActivity(),
                            getResources().getString(R.string.drag_drop_enabled),
                            Style.INFO, mRecycler).setConfiguration(croutonConfig).show();

                }
                // The flag is flipped after the branch, so it always matches whether the listener
                // is now attached.
                isSortableList = !isSortableList;
            }

        });


        View fab = view.findViewById(R.id.fab);

        // Opens an "Add" dialog with a single text field. On OK it appends a new entry to both the
        // stored and the in-memory list.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

                alert.setTitle("Add");

                final EditText input = new EditText(getActivity());
                input.setHint(R.string.sublabel_hint);

                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Forces the soft keyboard to stay visible once the field takes focus.
                            alert.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                alert.setView(input);

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Input that is empty or only whitespace is ignored: nothing is stored or
                        // added.
                        if (!input.getText().toString().trim().equalsIgnoreCase("")) {
                            Prefser prefser = new Prefser(getActivity());

                            PopUrlList popUrlListLocal;
                            // For the very first entry no list is stored yet, so the code starts
                            // from a new empty PopUrlList.
                            if (!prefser.contains("mydata")) {
                                popUrlListLocal = new PopUrlList();
                            } else {
                                popUrlListLocal = prefser.get("mydata", PopUrlList.class, null);
                            }

                            // The typed text goes in as the second constructor argument and an
                            // empty string as the first.
                            PopUrl popUrl = new PopUrl("", input.getText().toString());
                            Iterator<PopUrl> itr = popUrlListLocal.getPopUrls().iterator();
                            // Builds a new list holding the existing entries followed by the new
                            // one, and sets it back on the loaded PopUrlList before saving.
                            List<PopUrl> popUrls = new ArrayList<>();
                            while (itr.hasNext()) {
                                popUrls.add(itr.next());
                            }
                            popUrls.add(popUrl);
                            popUrlListLocal.setPopUrls(popUrls);
                            prefser.put("mydata", popUrlListLocal);
                            // The adapter appends at the end, which matches the index the entry
                            // now has in the stored list.
                            mAdapter.add(popUrl);
                            mAdapter.notifyDataSetChanged();

                            // Action for automatic list reload upon add
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            if (sp.getBoolean("preferences_show_bubble_list_reload_auto", false)) {
                                cycleService();
                            }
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

        mAdview = (AdView) view.findViewById(R.id.adView);
        // mAdview must be assigned before the ad request is made.
        requsetAdFromAdService();

        // Crouton display management
        Configuration.Builder configurationBuilder = new Configuration.Builder();
        // Croutons stay on screen for 750 ms.
        configurationBuilder.setDuration(750);
        croutonConfig = configurationBuilder.build();

        return view;
    }

    /**
     * Restarts ServiceCopyPop by stopping it and then starting it again. It is used after list
     * edits when auto-reload is on, and by the reload button.
     */
    private void cycleService() {
        // reset service
        getActivity().stopService(new Intent(
                getActivity(), ServiceCopyPop.class));
        getActivity().startService(new Intent(
                getActivity(), ServiceCopyPop.class));
    }

    /**
     * Copies every stored entry into the adapter in stored order. Entries are appended to whatever
     * the adapter already holds, so it expects an empty adapter. If "mydata" is absent, the list
     * stays empty.
     */
    private void refreshList() {
        Prefser prefser = new Prefser(this.getActivity());
        if (prefser.contains("mydata")) {
            PopUrlList popUrlListLocal = prefser.get("mydata",
                    PopUrlList.class, null);
            Iterator<PopUrl> itr = popUrlListLocal.getPopUrls().iterator();
            while (itr.hasNext()) {
                mAdapter.add(itr.next());
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats the LAUNCH check on each resume, so the service is started again whenever the
     * fragment comes back to the foreground with that extra.
     */
    @Override
    public void onResume() {
        // If launched with the LAUNCH flag, start service
        Bundle data = getActivity().getIntent().getExtras();
        if(data != null && data.getString("LAUNCH") != null && data.getString("LAUNCH").equals("YES")) {
            Intent intent = new Intent(this.getActivity(),
                    ServiceCopyPop.class);
            getActivity().startService(intent);
        }

        super.onResume();
    }
}
