/*
 * Dialog fragment that builds a white, vertical RecyclerView in code and pins its window to the
 * bottom at full width. Subclasses supply the adapter and, if they wish, an item decoration; both
 * are requested from onCreateView, so they have to be ready by the time the view is created.
 */
package com.valreren.app.next.bottom_sheet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A dialog shown along the bottom of the screen with a vertical list; subclasses give the list's
 * adapter and (optionally) its item decoration.
 */
public abstract class BaseBottomSheet extends AppCompatDialogFragment {

    public BaseBottomSheet() {
        super();
    }

    /**
     * Null for no decoration.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        // No decoration unless a subclass overrides this.
        return null;
    }

    protected abstract RecyclerView.Adapter getAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code, with no layout resource; requireContext throws if the fragment is not
        // attached.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView.ItemDecoration itemDecoration = getItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // Asked again each time the view is created, so a recreated view gets whatever adapter the
        // subclass returns at that moment.
        recyclerView.setAdapter(getAdapter());
        return recyclerView;
    }

    @Override
    public void onStart() {
        // The window is sized after super.onStart; getDialog is null when the fragment is not
        // shown as a dialog, so nothing is changed then.
        super.onStart();
        // full width, at the bottom of the screen
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
