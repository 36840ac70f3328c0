/*
 * A map's detail in the two-pane layout: this source holds no content for it, so the pane shows the
 * map's name (argument "id").
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Map;

public class MapDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_plain, container, false);
        Map item = ValrerenContext.getInstance().getDatabaseManager().getMapRepository().findOneById(getArguments().getString("id"));
        ((TextView) view.findViewById(R.id.title)).setText(item != null ? item.name : "");
        return view;
    }
}
