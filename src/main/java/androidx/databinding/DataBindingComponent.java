package androidx.databinding;

/** Without the data-binding compiler no binding adapters exist, so the component is empty. */
public interface DataBindingComponent {
}
