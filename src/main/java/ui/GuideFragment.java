/*
 * Guide screen fragment that inflates fragment_guide and adds no data loading or listeners of its
 * own.
 */
package ui;

import at.evterel.dampfguide.R;

public class GuideFragment extends GuideBaseFragment
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_guide;
    }

    @Override
    protected void setupListeners()
    {
    }

    @Override
    protected void initData()
    {
    }
}
