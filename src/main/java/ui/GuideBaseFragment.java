/*
 * Base fragment that inflates a subclass layout, wires the shared header and shows a loading
 * dialog on request. onCreateView keeps the inflated root. onViewCreated then finds the header and
 * calls initData and setupListeners, in that order. Subclasses supply the layout and may override
 * the header title and the header click.
 */
package ui;

import util.ClickGuard;
import util.ViewStyler;

import app.media.LoadingDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.evterel.dampfguide.R;

public abstract class GuideBaseFragment extends Fragment
{
    protected View rootView = null;
    protected View contentView = null;

    // product Header
    protected TextView titleView = null;

    protected ImageView backImage = null;
    protected ImageView closeImage = null;
    protected ImageView menuImage = null;

    private LoadingDialog loadingHelper = null;

    /**
     * Searches the inflated root. Returns null before onCreateView has run or when the id is
     * absent.
     */
    protected <T extends View> T findChildView(int id)
    {
        if (rootView == null) {
            return null;
        }

        return rootView.findViewById(id);
    }

    protected void initViews()
    {
        contentView = findChildView(R.id.recipe_header);
        if (contentView != null) {
            // Once the header is found, its title and back views are used without null checks, so
            // any layout containing the header must include both.
            titleView = contentView.findViewById(R.id.recipe_header_title);
            backImage = contentView.findViewById(R.id.recipe_header_button_back);
            closeImage = contentView.findViewById(R.id.recipe_header_button_close);
            menuImage = contentView.findViewById(R.id.recipe_header_button_menu);

            ViewStyler.applyStyle(getAppContext(), ViewStyler.HEADER_STYLE, titleView);

            String titleString = getHeaderTitle();
            titleView.setText(TextUtils.isEmpty(titleString) ? "" : titleString.toUpperCase());

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    onHeaderClick();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initData();
        setupListeners();
    }

    /**
     * Returns the layout resource id to use (inflate).
     *
     * @return resource id.
     */
    protected abstract int getLayoutResId();

    protected abstract void setupListeners();

    /**
     * Loads initial data that is required for the Fragment.
     */
    protected abstract void initData();

    /**
     * Returns the title to use for the header title.
     *
     * @return title string
     */
    protected String getHeaderTitle()
    {
        return "";
    }

    protected Context getAppContext()
    {
        // The fragment must be attached, since getContext returns null otherwise.
        return getContext().getApplicationContext();
    }

    protected void onHeaderClick()
    {
        // template
    }

    protected void setLoading(boolean show)
    {
        // Unlike GuideBaseActivity.setLoading, this creates the dialog even when the first call
        // hides it, and then reuses it. The dialog is bound to the hosting activity.
        if (loadingHelper == null) {
            loadingHelper = new LoadingDialog(getActivity());
        }

        if (show) {
            if (!loadingHelper.isShowing()) {
                loadingHelper.show();
            }

        } else {
            if (loadingHelper.isShowing()) {
                loadingHelper.dismiss();
            }
        }
    }
}
