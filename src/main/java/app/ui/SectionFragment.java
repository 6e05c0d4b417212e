package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ads.PlaybackUtils;

import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.Section;

/**
 * A simple {@link Fragment} subclass.
 */
public class SectionFragment extends Fragment {
    /**
     * Shows one section's playlists. The section arrives as a Parcelable in the bundle stored by
     * newInstance.
     */
    private static final String TAG = SectionFragment.class.getName();
    private static String BUNDLE_KEY = "dataBundle";
    private Section section;
    private LayoutInflater inflater;

    /**
     * The section is stored under BUNDLE_KEY, the key onCreateView reads back.
     */
    public static SectionFragment newInstance(Section section){
        SectionFragment fragment = new SectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY, section);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs a non-null section and the inflater stored by onCreateView.
     */
    private void populateList(Section section,
                              View view){
        LinearLayout videoContainer = view.findViewById(R.id.list_view_container_main);
        PlaybackUtils.populateEpisodes(
                section.playlists,
                videoContainer,
                inflater,
                getActivity(),
                getContext(),
                getFragmentManager(),
                null
        );


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before populateList, which inflates list rows with it.
        this.inflater = inflater;
        // Inflate the layout for this fragment
         final View rootView = inflater.inflate(R.layout.fragment_main_menu_details,
                 container,
                 false);
        Bundle bundle = getArguments();
        // When getArguments() yields no bundle, section keeps its previous value.
        if (bundle != null) {
            section = bundle.getParcelable(BUNDLE_KEY);
        }
        populateList(section, rootView);
        return rootView;

    }

}
