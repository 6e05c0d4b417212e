package player.core;

import android.content.Context;

import j4.c_2;

final class ContextDataSourceFactory implements j4.i_2.a_2 {

    final Context context;

    ContextDataSourceFactory(Context context) {
        this.context = context;
    }

    @Override
    public final j4.i_2 a() {
        return new c_2(context);
    }
}
