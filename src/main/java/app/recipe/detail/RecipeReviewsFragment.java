/*
 * Lets the user rate a recipe, attach photos to their own review, and read everyone's reviews.
 * Requests go through ApiClient, and results come back as EventBus events handled on the main
 * thread while the fragment is started. A successful FavoriteRecipeRequest or image-delete result
 * triggers a comment fetch. A fetched result then redraws the star bars, average and review list
 * from RecipeCache and reloads the user's own rating, comment and photos. Picker photos with no
 * image URL are local and backed by a Uri; the others are remote. setLoading is switched on before
 * requests and off when a result event arrives.
 */
package app.recipe.detail;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.DeleteRecipeCommentImageResult;
import events.FavoriteRecipeRequest;
import events.FetchCommentsRequest;

import cache.RecipeCache;

import app.api.ApiClient;
import app.recipe.MediaItem;
import app.recipe.Recipe2;
import app.recipe.Review;
import app.ui.list.PhotoPickerAdapter;
import app.ui.list.ReviewAdapter;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;

import org.greenrobot.eventbus.Subscribe;

import preview.MediaViewer;

import ui.GuideBaseFragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeReviewsFragment extends GuideBaseFragment {

    /**
     * Set once by setRecipe; the refresh, submit and result handlers use its id, so they expect it
     * to be set.
     */
    private Recipe2 recipe = null;

    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;
    private TextView nameText;
    private RatingBar myRatingBar;
    private ImageView rateButton;
    private ImageView submitButton;
    private ImageView addPhotoButton; // adds a photo to own review
    private EditText commentEdit;
    private RecyclerView photosRecycler;
    private TextView distributionLabel;
    private TextView averageText;
    private RatingBar averageRating;
    private TextView countText;
    private TextView label2Text;
    private TextView label3Text;
    private TextView label4Text;

    private ProgressBar star5Bar;
    private ProgressBar star4Bar;
    private ProgressBar star3Bar;
    private ProgressBar star2Bar;
    private ProgressBar star1Bar;
    private RecyclerView reviewsRecycler;

    private ReviewAdapter reviewsAdapter;
    private PhotoPickerAdapter photosAdapter;




    /**
     * Creates the picker adapter and its listeners once and attaches it if the recycler has none.
     * Every photo access calls it first so the adapter exists.
     */
    private void initPhotosAdapter() {
        if (photosAdapter == null) {
            photosAdapter = new PhotoPickerAdapter();
            photosAdapter.setClickListener(position -> onPhotoClicked(position));
            photosAdapter.setRemoveListener(position -> onPhotoRemoved(position));
        }
        if (photosRecycler.getAdapter() == null) {
            photosRecycler.setAdapter(photosAdapter);
        }
    }


    private void initReviewsAdapter() {
        if (reviewsAdapter == null) {
            reviewsAdapter = new ReviewAdapter();
            reviewsAdapter.setImageClickListener((position, imageUrl) -> onReviewPhotoClicked(position,imageUrl));
        }
        if (reviewsRecycler.getAdapter() == null) {
            reviewsRecycler.setAdapter(reviewsAdapter);
        }
    }



    private void onPhotoClicked(int position) {
        // An empty image URL marks a photo picked on the device and not yet uploaded, so its Uri
        // path is previewed.
        final MediaItem mi = photosAdapter.getPhotos().get(position);
        if (TextUtils.isEmpty(mi.getImage())) {
            new MediaViewer(getActivity()).show(mi.getUri().getPath());
            // fullscreen local preview
        } else {
            new MediaViewer(getActivity()).show(mi.getImage());
            // fullscreen remote preview
        }
    }


    private void onPhotoRemoved(int position) {
        final MediaItem mi = photosAdapter.getPhotos().get(position);
        // A local photo lives only in the picker and is dropped at once. A remote one stays until
        // the delete result triggers a refetch that reloads the photos.
        if (TextUtils.isEmpty(mi.getImage())) {
            photosAdapter.removePhoto(mi);
            // delete local
        } else {
            setLoading(true);
            ApiClient.getInstance().deleteRecipeCommentImage(mi.getId());
            // delete remote
        }
    }


    private void onReviewPhotoClicked(int position, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            // load error
        } else {
            // fullscreen
            new MediaViewer(getActivity()).show(imageUrl);
        }
    }


    /**
     * A non-cancellable dialog whose OK button only closes it. Styling happens after show()
     * because an AlertDialog's views can be found only once it has built its content.
     */
    private void showLoginPrompt(View v) {
        if (!ClickGuard.isDoubleClick()) {
            if (getActivity()!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.login_question)
                        .setMessage(R.string.rating_register_text)
                        .setPositiveButton(R.string.alert_ok, new
                                DialogDismissListener(RecipeReviewsFragment.this));
                builder.setIcon(R.drawable.ic_dialog);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                TextView messageText = alertDialog.findViewById(android.R.id.message);
                TextView titleText = alertDialog.findViewById(R.id.dialogTitle);
                Button okButton = alertDialog.findViewById(android.R.id.button1);
                Button cancelButton = alertDialog.findViewById(android.R.id.button2);

                ViewStyler.style(getAppContext(), ViewStyler.HIGHLIGHT,
                        titleText);
                ViewStyler.styleDefault(getAppContext(), messageText, okButton, cancelButton);
            }
        }
    }


    private void submitReview(View v) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        // update own review
        final float rating = myRatingBar.getRating();
        // A rating below one star, including the untouched 0, shows a toast and sends nothing.
        if (rating < 1) {
            ToastUtil.show(getAppContext(), R.string.rating_invalid_text);
        } else {
            final String comment = commentEdit.getText().toString();
            initPhotosAdapter();
            final ArrayList<MediaItem> all = photosAdapter.getPhotos();
            final ArrayList<File> remaining = new ArrayList<>();
            // Only local photos are collected for upload; remote ones already belong to the saved
            // review. For example, two remote photos plus one new local photo send a single file.
            for (MediaItem mi : all) {
                if (TextUtils.isEmpty(mi.getImage()) && mi.getUri().getPath()!=null) {
                    // local preview --> upload image
                    remaining.add(new File(mi.getUri().getPath()));
                }

            }
            setLoading(true);
            // The rating is truncated to int, so a bar value of 4.5 is sent as 4.
            ApiClient.getInstance().saveRecipeRating(recipe.getId(), (int) rating, comment, remaining);
        }
    }


    private void stopRefreshing() {
        if (swipeRefresh!=null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * With no reviews, the bars and average keep their previous values, but the list is still
     * updated.
     */
    private void updateRatings(ArrayList<Review> items) {
        // distribution
        final int count = items.size();
        if (count>0) {
            int c1 = 0;
            int c2 = 0;
            int c3 = 0;
            int c4 = 0;
            int c5 = 0;
            float avg = 0f;
            // Buckets are exactly 5, [4,5), [3,4), [2,3) and [0,2), so 1-star and 0-star reviews
            // share the lowest bar. A value outside 0 to 5 counts toward the average and the total
            // but falls in no bar.
            for (Review r : items) {
                avg += r.getStars();

                if (r.getStars() == 5.0f) {
                    c5++;
                } else if (r.getStars() >= 4f && r.getStars() < 5f) {
                    c4++;
                } else if (r.getStars() >= 3f && r.getStars() < 4f) {
                    c3++;
                } else if (r.getStars() >= 2f && r.getStars() < 3f) {
                    c2++;
                } else if (r.getStars() >= 0f && r.getStars() < 2f) {
                    c1++;
                }
            }
            // Each bar shows its share of all reviews as a truncated percentage: 2 of 3 gives 66,
            // so the bars can sum to less than 100.
            star5Bar.setProgress((int) (((double) c5 / (double) count) * 100.0));
            star4Bar.setProgress((int) (((double) c4 / (double) count) * 100.0));
            star3Bar.setProgress((int) (((double) c3 / (double) count) * 100.0));
            star2Bar.setProgress((int) (((double) c2 / (double) count) * 100.0));
            star1Bar.setProgress((int) (((double) c1 / (double) count) * 100.0));

            avg /= count;
            // Rounding to two places half-up and then stripping zeros turns an average of 4.0 into
            // "4" and 4.3333335 into "4.33".
            BigDecimal bd = new BigDecimal(avg);
            String strValue = bd.setScale(2, BigDecimal.ROUND_HALF_UP).
                    stripTrailingZeros().toPlainString();
            averageText.setText(strValue);
            averageRating.setRating(avg);
        }
        updateReviews(items);
    }


    private void updateReviews(ArrayList<Review> items) {
        initReviewsAdapter();
        reviewsAdapter.setReviews(items);
    }



    /**
     * Only the first recipe is accepted. The spinner shows only when the cache holds no comments
     * yet; otherwise cached comments stay on screen while the fetch runs.
     */
    public void setRecipe(Recipe2 r) {
        if (r != null && recipe == null) {
            this.recipe = r;
            // initial fetch comments
            if (RecipeCache.getInstance().getComments().size()==0) {
                setLoading(true);
            }
            ApiClient.getInstance().fetchComments(r.getId());
        }
    }



    @Override
    protected void initData() {
        swipeRefresh = findChildView(R.id.swipe_refresh);
        scrollView = findChildView(R.id.scrollView);
        nameText = findChildView(R.id.nameText);
        myRatingBar = findChildView(R.id.ratingBar);
        rateButton = findChildView(R.id.rateButton);
        submitButton = findChildView(R.id.submitButton);
        addPhotoButton = findChildView(R.id.tabButton);
        commentEdit = findChildView(R.id.commentEdit);
        photosRecycler = findChildView(R.id.photosRecycler);
        averageText = findChildView(R.id.averageText);
        averageRating = findChildView(R.id.averageRatingBar);
        countText = findChildView(R.id.countText);
        label2Text = findChildView(R.id.label2Text);
        label3Text = findChildView(R.id.label3Text);
        label4Text = findChildView(R.id.label4Text);
        distributionLabel = findChildView(R.id.distributionLabel);
        star5Bar = findChildView(R.id.star5Bar);
        star4Bar = findChildView(R.id.star4Bar);
        star3Bar = findChildView(R.id.star3Bar);
        star2Bar = findChildView(R.id.star2Bar);
        star1Bar = findChildView(R.id.star1Bar);
        reviewsRecycler = findChildView(R.id.reviewsRecycler);


        ViewStyler.style(getAppContext(), ViewStyler.HIGHLIGHT,
                averageText, countText, label2Text,
                label3Text, label4Text, distributionLabel);
        ViewStyler.styleDefault(getAppContext(), nameText, commentEdit);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recipe_reviews;
    }

    @Override
    protected void setupListeners() {

        // sets the colors used in the refresh animation
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorGreyTransparentHigh);
        // set on refresh listener to handle pull events
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh refetches comments, and the FetchCommentsRequest handler stops
                // the spinner.
                ApiClient.getInstance().fetchComments(recipe.getId());
            }
        });

        reviewsRecycler.setLayoutManager(new LinearLayoutManager(getAppContext()));
        photosRecycler.setLayoutManager(new LinearLayoutManager(getAppContext(),
                RecyclerView.HORIZONTAL, false));

        initReviewsAdapter();
        initPhotosAdapter();

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isDoubleClick() && getActivity()!=null) {
                    initPhotosAdapter();
                    int count = photosAdapter.getPhotos().size();
                    // This button refuses a fourth photo; below that, choosing an image is handed
                    // to RecipeDetailsActivity.
                    if (count>=3) {
                        ToastUtil.show(getAppContext(), R.string.rating_max_images);
                    } else {
                        ((RecipeDetailsActivity) getActivity()).setImageSource(1);
                    }
                }
            }
        });


        // The rate button only ever shows the login prompt, while the submit button sends the
        // review.
        rateButton.setOnClickListener(this::showLoginPrompt);
        submitButton.setOnClickListener(this::submitReview);

    }



    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// EVENTBUS BACKEND
    ///////////////////////////////////////////////////////////////////////////



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoriteRecipeRequest cmd) {
        // Code "0" is the success path; loading stays on until the fetch result clears it.
        if (cmd.code.equals("0")) {
            // fetch reviews after post event
            ApiClient.getInstance().fetchComments(recipe.getId());
        } else {
            setLoading(false);
            ToastUtil.showError(getAppContext(), cmd.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so result events reach this fragment only while it
        // is started.
        EventBusRegistry.register(this);
    }


    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }






    /**
     * The three-photo limit is enforced by the add button, not here.
     */
    public void addPhoto(Uri uri) {
        initPhotosAdapter();
        photosAdapter.addPhoto(uri);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchCommentsRequest cmd) {
        // The loading and refresh indicators stop on both success and failure.
        setLoading(false);
        stopRefreshing();
        if (cmd.code.equals("0")) {

            // apply general ratings
            updateRatings(RecipeCache.getInstance().getComments());

            // A stored own review refills the rating bar, comment and photos, overwriting anything
            // typed but not submitted.
            if (RecipeCache.getInstance().getMyReview()!=null) {
                final Review my = RecipeCache.getInstance().getMyReview();
                // update own while refresh
                myRatingBar.setRating(my.getStars());
                commentEdit.setText(my.getComment());

                initPhotosAdapter();
                photosAdapter.setPhotos(my.getImages());


                Logger.debug("rating:" + my.getStars() + "; comment:" + my.getComment() );
            } else {
                Logger.debug("my comment == null");
                // reset own review
                myRatingBar.setRating(0f);
                commentEdit.setText("");
                initPhotosAdapter();
                // Clearing also drops local photos that were not uploaded yet.
                photosAdapter.clearPhotos();

            }
        } else {
            ToastUtil.showError(getAppContext(), cmd.message);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteRecipeCommentImageResult cmd) {
        // On success, the photo disappears only once the refetch replaces the picker's photos with
        // the review's remaining images.
        if (cmd.code.equals("0")) {
            // fetch reviews after delete image event
            ApiClient.getInstance().fetchComments(recipe.getId());
        } else {
            setLoading(false);
            ToastUtil.showError(getAppContext(), cmd.message);
        }
    }
}
