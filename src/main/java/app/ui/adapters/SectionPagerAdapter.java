package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.SectionFragment;

import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;
import com.obrivia.communityconnect.objects.lankanflix.Section;

import java.util.List;

/**
 * Reads sections from either the wrapper or a plain list; hasWrapperData decides which, and every
 * method uses the same choice.
 */
public class SectionPagerAdapter extends FragmentCachingPagerAdapter {

    private LankanFlixWrapper wrapper;

    /**
     * Storing the list of sections so that we don't have problems when creating
     * adapter with sections not having a wrapper object
     */
    private List<Section> sections;

    /**
     * True only when the wrapper, its lankanFlix and its sections are all non-null. Otherwise the
     * sections field is used, which stays null after the wrapper constructor.
     */
    private boolean hasWrapperData = false;

    public SectionPagerAdapter(FragmentManager fragmentManager, LankanFlixWrapper wrapper) {
        super(fragmentManager);
        this.wrapper = wrapper;

        if(this.wrapper != null && this.wrapper.lankanFlix != null && this.wrapper.lankanFlix.sections != null){
            hasWrapperData = true;
        }
    }

    public SectionPagerAdapter(FragmentManager fragmentManager, List<Section> sections) {
        super(fragmentManager);
        this.sections = sections;
    }

    @Override
    public int getCount() {
        // get the count of sections
        if(hasWrapperData){
            return wrapper.lankanFlix.sections.size();
        }else{
            // A null list gives zero pages.
            return sections != null ? sections.size() : 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Use the section title as the tab title
        List<Section> dataSource = hasWrapperData ? wrapper.lankanFlix.sections : sections;

        // position must be within the count returned by getCount(), or get throws.
        return dataSource.get(position).title;
    }

    @Override
    public String toString() {
        if(hasWrapperData){
            return "Data Contains : " +wrapper+ " , Sections : "+ wrapper.lankanFlix.sections.size() ;
        }else{
            return "Data Contains : "+ sections;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        List<Section> dataSource = hasWrapperData ? wrapper.lankanFlix.sections : sections;
        // A fresh fragment is built for each position from the same source that getCount() counts.
        return SectionFragment.newInstance(dataSource.get(position));
    }
}
