/*
 * Stand-in for the SpinnerDialog library's OnSpinerItemClick, which no registry serves: the
 * callback a SpinnerDialog calls with the chosen row.
 */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
