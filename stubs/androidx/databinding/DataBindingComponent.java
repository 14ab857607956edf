// Stand-in for androidx.databinding.DataBindingComponent, which the data binding compiler would
// generate: the project declares no binding adapters with instances, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
