/*
 * Stand-in for the MaterialNavigationDrawer library (it.neokree), which no registry serves. In
 * place of a drawer, the action bar lists the sections (bottom sections last) by title and icon;
 * choosing one shows its fragment under its title and paints the action bar in its colour. The
 * first section is shown when the activity is created.
 */
package it.neokree.materialnavigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialNavigationDrawer extends Activity {
    private final List<MaterialSection> sections = new ArrayList<MaterialSection>();
    private final List<MaterialSection> bottomSections = new ArrayList<MaterialSection>();

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        sections.addAll(bottomSections);
        showSection(sections.get(0));
    }

    public MaterialSection newSectionWithRealColor(String title, int icon, Fragment fragment) {
        return new MaterialSection(title, icon, fragment);
    }

    public void addSection(MaterialSection section) {
        sections.add(section);
    }

    public void addBottomSection(MaterialSection section) {
        bottomSections.add(section);
    }

    public void setFragmentChild(Fragment fragment, String title) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        setTitle(title);
    }

    private void showSection(MaterialSection section) {
        setFragmentChild(section.fragment, section.title);
        getActionBar().setBackgroundDrawable(new ColorDrawable(section.color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < sections.size(); i++) {
            menu.add(Menu.NONE, i, i, sections.get(i).title).setIcon(sections.get(i).icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showSection(sections.get(item.getItemId()));
        return true;
    }

    public static class MaterialSection {
        private final String title;
        private final int icon;
        private final Fragment fragment;
        private int color;

        MaterialSection(String title, int icon, Fragment fragment) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
        }

        public MaterialSection setSectionColor(int color) {
            this.color = color;
            return this;
        }
    }
}
