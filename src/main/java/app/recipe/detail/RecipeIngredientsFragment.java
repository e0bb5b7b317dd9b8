/*
 * Shows a recipe's brief instructions in a vertical list. setupListeners and setRecipe both go
 * through ensureAdapter, which creates the adapter once and attaches it if the list has none. As a
 * result, either may run first, provided initData has already found the list view.
 */
package app.recipe.detail;

import ui.GuideBaseFragment;

import app.recipe.Recipe2;
import app.ui.list.TextItemAdapter2;

import at.evterel.dampfguide.R;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecipeIngredientsFragment extends GuideBaseFragment {


    private TextItemAdapter2 ingredientsAdapter;
    private RecyclerView ingredientsList;

    private Recipe2 recipe = null;


    private void ensureAdapter() {
        if (ingredientsAdapter == null) {
            ingredientsAdapter = new TextItemAdapter2();
        }
        if (ingredientsList.getAdapter() == null) {
            ingredientsList.setAdapter(ingredientsAdapter);
        }
    }



    @Override
    protected void initData() {
        ingredientsList = findChildView(R.id.ingredientsList);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recipe_ingredients;
    }

    @Override
    protected void setupListeners() {
        ingredientsList.setLayoutManager(new LinearLayoutManager(getAppContext()));
        ensureAdapter();
    }



    /**
     * Only the first non-null recipe is used; later calls are ignored.
     */
    public void setRecipe(Recipe2 r) {
        if (r != null && recipe == null) {
            this.recipe = r;
            // set pre parse data
            ensureAdapter();
            ingredientsAdapter.setItems(r.getBriefInstructions());
        }
    }


}
