/*
 * Parses a recipe for 4 servings from JSON and scales two ingredient amounts there and back: one
 * decimal written with a comma and one fraction.
 */
package app.recipe;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recipe's dishes are read per serving and scaled to the servings the user picks (recipe details,
 * shopping list).
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDishesTest {

    @Test
    public void dishAmountsScaleWithServings() throws Exception {
        Recipe2 recipe = new Recipe2(new JSONObject("{\"id\":\"7\",\"name\":\"Zitronenkuchen\",\"amount\":\"4\","
                + "\"display_cooking_time\":\"40 Min.\",\"display_steamcooking_time\":\"30 Min.\",\"dishes\":["
                + "{\"id\":\"1\",\"name\":\"Mehl\",\"amount\":\"1,5\",\"unit\":\"kg\"},"
                + "{\"id\":\"2\",\"name\":\"Zitrone\",\"amount\":\"1/2\",\"unit\":\"Stk.\"}]}"));

        // elements with "amount" form one unnamed group
        assertEquals(1, recipe.getDishes().size());
        IngredientGroup2 group = (IngredientGroup2) recipe.getDishes().get(0);
        assertEquals("", group.getName());
        Ingredient2 flour = group.getIngredients().get(0);
        Ingredient2 lemon = group.getIngredients().get(1);
        // The amount is kept as the text it came in, comma included.
        assertEquals("1,5", flour.getValue());

        // 8 servings from a base of 4 doubles each amount: 1,5 kg becomes 3 and 1/2 becomes 1.
        flour.scaleValue(8);
        lemon.scaleValue(8);
        assertEquals("3", flour.getValue());
        assertEquals("1", lemon.getValue());

        // Going back to 4 halves the 1 again, written as the fraction 1/2, and the JSON copy holds
        // the same text.
        lemon.scaleValue(4);
        assertEquals("1/2", lemon.getValue());
        assertEquals("1/2", lemon.getJson().getString("value"));
    }
}
