package player.core;

import android.content.Context;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

final class ContextDataSourceFactory implements DataSource.Factory {

    final Context context;

    ContextDataSourceFactory(Context context) {
        this.context = context;
    }

    @Override
    public final DataSource createDataSource() {
        return new AssetDataSource(context);
    }
}
