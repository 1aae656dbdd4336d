// Stand-in for PrettyDialog's libs.mjn.prettydialog.PrettyDialogCallback (not served): a button's
// click callback.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
