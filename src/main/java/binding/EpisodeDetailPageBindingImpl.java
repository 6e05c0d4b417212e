/*
 * Concrete binding for the episode page. The constructor finds the six views once and marks the
 * binding dirty. setDto and setPlayClickListener store into the base-class fields and invalidate.
 * Later the data binding framework calls executeBindings, which clears the flag and copies the
 * current DTO and listener into the views. dirty is the only shared state, and it is read and
 * written under synchronized, so setters on other threads and the rebind see the same value.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import bindings.EpisodeDetailBinding;
import listener.PlayClickListener;

import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.ui.EpisodeDetailPageDTO;

/**
 * Writes the DTO's title, description, episode number, duration and release date into the page
 * and routes play button clicks to the listener. Setting either variable rebinds on the next
 * frame; executePendingBindings rebinds at once.
 */
public class EpisodeDetailPageBindingImpl extends EpisodeDetailBinding {
    private final TextView title;
    private final TextView description;
    private final TextView episodeNumber;
    private final TextView duration;
    private final TextView releaseDate;
    private final View playButton;
    /**
     * Starts true so that the first pass binds even before any setter runs.
     */
    private boolean dirty = true;

    public EpisodeDetailPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        title = root.findViewById(R.id.episode_title);
        description = root.findViewById(R.id.episode_description);
        episodeNumber = root.findViewById(R.id.episode_number);
        duration = root.findViewById(R.id.episode_duration);
        releaseDate = root.findViewById(R.id.episode_date);
        playButton = root.findViewById(R.id.play_button);
        // The root's layout tag has served the mapper; the binding takes its place.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setDto(EpisodeDetailPageDTO dto) {
        this.mDto = dto;
        invalidateAll();
    }

    @Override
    public void setPlayClickListener(PlayClickListener playClickListener) {
        this.mPlayClickListener = playClickListener;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so setting variables by id does nothing here; callers must
        // use the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the fields are read, so a setter called during this pass sets it
            // again and requests another rebind.
            dirty = false;
        }
        EpisodeDetailPageDTO dto = mDto;
        final PlayClickListener listener = mPlayClickListener;
        // A null DTO sets every text view to null, so no stale values stay on screen.
        title.setText(dto != null ? dto.title : null);
        description.setText(dto != null ? dto.description : null);
        episodeNumber.setText(dto != null ? dto.episodeNumber : null);
        duration.setText(dto != null ? dto.duration : null);
        releaseDate.setText(dto != null ? dto.releaseDate : null);
        // A null listener removes any click handler; otherwise a click passes the view to onPlay.
        // The listener is read into a final local, so a new listener takes effect only on the next
        // rebind.
        playButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlay(view);
            }
        });
    }
}
