/*
 * Gives the ad SDK's dislike dialog its own layout. onCreate turns the filter words into their
 * names for a plain list. A tap maps the row position back to the matching FilterWord, which works
 * because both lists share the same order. The listener is optional and can be set any time before
 * a tap.
 */
package com.evralix.videodownload.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.evralix.videodownload.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a banner's filter words; picking one reports it to the listener and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface FilterSelectListener {
        void onFilterSelected(FilterWord filterWord);
    }

    /**
     * Held as given; its order has to stay the same after onCreate, since rows are looked up by
     * position.
     */
    private final List<FilterWord> filterWords;
    private FilterSelectListener listener;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = filterWords;
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dislike_dialog);
        // Names are built once at creation, so changing filterWords later does not refresh the
        // list.
        List<String> names = new ArrayList<>();
        for (FilterWord word : filterWords) {
            names.add(word.getName());
        }
        ListView list = findViewById(R.id.dislike_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, a tap only closes the dialog.
                if (listener != null) {
                    listener.onFilterSelected(filterWords.get(position));
                }
                // The dialog is dismissed in every case, after any report.
                dismiss();
            }
        });
    }
}
