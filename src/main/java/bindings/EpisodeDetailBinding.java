/*
 * Abstract base holding the two binding variables; in each setter a subclass must store the value
 * and trigger a rebind.
 */
package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrivia.communityconnect.objects.lankanflix.ui.EpisodeDetailPageDTO;

import listener.PlayClickListener;

/**
 * Binding of layout episode_detail_page: the page's texts come from an EpisodeDetailPageDTO and
 * the play button calls a PlayClickListener.
 */
public abstract class EpisodeDetailBinding extends ViewDataBinding {
    protected EpisodeDetailPageDTO mDto;
    protected PlayClickListener mPlayClickListener;

    /**
     * localFieldCount is the number of observable fields the subclass tracks; the shown
     * implementation passes zero.
     */
    protected EpisodeDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setDto(EpisodeDetailPageDTO dto);

    public abstract void setPlayClickListener(PlayClickListener playClickListener);
}
