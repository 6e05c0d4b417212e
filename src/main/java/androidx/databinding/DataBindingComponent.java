package androidx.databinding;

/**
 * The app's binding component: the app declares no instance binding adapters, so it has no
 * members. ViewDataBinding and the mappers take it as the component to bind with.
 */
public interface DataBindingComponent {
}
