/*
 * Runs a speed-dial floating action button: one main button shows or hides a set of item views,
 * each with an optional companion view. The constructor looks up the container and the main
 * layout; then setMainFab and addSpeeddialItem register the views. registerPredraw measures, just
 * before the first draw, how far each item sits from the main button's center and moves it there.
 * A main-button click flips mainFabExpanded, swaps the icon and tint, and animates every item's
 * vertical slide and alpha together. Item clicks are forwarded to the listener given to the
 * constructor.
 */
package unique.packagename.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Create button with more buttons behind it
 * */
public class FloatingActionButtonIntegrator
{
	View.OnClickListener callbackListener;
	
	/**
	 * Each item's offset is only measured when the pre-draw pass runs, so an item added after that
	 * pass keeps offset 0.
	 */
	List<FabItem> speeddialItems = new ArrayList<FabItem>();  
	boolean mainFabExpanded = false;

	AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

	private FloatingActionButton mainFab;
	
	private int collapsedColorRes = R.color.vippie_violet;
	private int expandedColorRes = R.color.vippie_violet;
	
	private int collapsediconRes = R.drawable.ic_list_add;
	private int expandedIconRes = R.drawable.icon_x;
	
	private View view;
	
	private static final String TRANSLATION_Y = "translationY";
	
	public FloatingActionButtonIntegrator(View view, View.OnClickListener listener)
	{
		this.callbackListener = listener;
		this.view = view;
		
		mainFabLayout = (LinearLayout)view.findViewById(R.id.messages_new_fab_layout);
		
		fabContainer = (ViewGroup)view.findViewById(R.id.fab_container);
		// Every item and layout lookup assumes a fab_container view exists, so construction fails
		// right away without one.
		if(fabContainer == null)
			throw new RuntimeException("Fabs must be placed inside Relativelayout fab_container"); 
	}
	
	private LinearLayout mainFabLayout;
	private ViewGroup fabContainer;
	
	/*
	 * Positions the speed dial items over the main fab once, before the first draw
	 */
	public void registerPredraw()
	{
		fabContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
		{
		    @Override
		    public boolean onPreDraw()
		    {
		        fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);
		        
				for(FabItem item : speeddialItems)
				{
					// Offset is the main layout's vertical center minus the item layout's vertical
					// center. Example: main y=500, height 100 gives center 550; item y=300, height
					// 60 gives center 330; the offset of 220 moves the item down onto the main
					// button. The heights are halved with integer division.
					float offset = mainFabLayout.getY() + mainFabLayout.getHeight() / 2 - (item.layoutId.getY() + item.layoutId.getHeight() / 2);

		    	    item.offset = offset;
		    	    
		    	    item.view.setTranslationY(offset);
		    	    if(item.companionView != null)
		    	    	item.companionView.setTranslationY(offset);

				}
		    	
		        // Returning true lets this frame draw; the listener has already removed itself, so
		        // the measurement happens only once.
		        return true;
		    }
		});
	}
			
	public void setMainFab(int id)
	{
		mainFab = (FloatingActionButton)view.findViewById(id);		
		setMainFabOnClickListener();
	}
	
	private void setMainFabOnClickListener()
	{
		mainFab.setOnClickListener(new View.OnClickListener()
		{
			@Override			
			public void onClick(View view)
			{
				view.startAnimation(buttonClick);
				// The flag flips before the branch, so the first click expands and the next one
				// collapses.
				mainFabExpanded = !mainFabExpanded;
				if(mainFabExpanded)
					expandFab();
				else
					collapseFab();
			}
		});
	}
	
	/**
	 * Needs setMainFab to have been called, because mainFab is dereferenced here and in
	 * animateFab.
	 */
	final void collapseFab()
	{	
		mainFab.setImageResource(getCollapsedIconRes());
		mainFab.setBackgroundTintList(ColorStateList.valueOf(view.getResources().getColor(getCollapsedColorRes())));
		
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> builder = new ArrayList<Animator>();
		
		for(FabItem item : speeddialItems)
		{
			builder.add(createCollapseAnimator(item.view, item.offset));
			builder.add(createCollapseAnimator(item.companionView, item.offset));	
			
			builder.add(hideButtonsofEndAnimation(item.view));
			builder.add(hideButtonsofEndAnimation(item.companionView));
		}
		// All the slide and fade animators play together, so every item moves and fades in step
		// over the same medium duration.
		set.playTogether(builder);
		set.start();
		
		animateFab();
	}
	
	/**
	 * The color res set for the button in collapsed state
	 */
	public void setCollapsedColorRes(int colorRes)
	{
		this.collapsedColorRes = colorRes;
	}
	
	private int getCollapsedColorRes()
	{
		return collapsedColorRes;
	}
	
	/**
	 * The icon res set for the button in collapsed state
	 */
	public void setCollapsedIconRes(int collapsediconRes)
	{
		this.collapsediconRes = collapsediconRes;
	}
	
	private int getCollapsedIconRes()
	{
		return collapsediconRes;
	}
	
	
	final void expandFab()
	{
		mainFab.setImageResource(getExpandedIconRes());
		mainFab.setBackgroundTintList(ColorStateList.valueOf(view.getResources().getColor(getExpandedColorRes())));	
		
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> builder = new ArrayList<Animator>();
		
		for(FabItem item : speeddialItems)
		{
			builder.add(createExpandAnimator(item.view, item.offset));
			builder.add(createExpandAnimator(item.companionView, item.offset));
			
			builder.add(showButtonsofStartAnimation(item.view));
			builder.add(showButtonsofStartAnimation(item.companionView));			
		}
		
		set.playTogether(builder);
		set.start();
		
		animateFab();
	}
	
	private int getExpandedColorRes()
	{
		return expandedColorRes;
	}

	/**
	 * The color res set for the button in expanded state
	 */
	public void setExpandedColorRes(int expandedColorRes)
	{
		this.expandedColorRes = expandedColorRes;
	}

	private int getExpandedIconRes()
	{
		return expandedIconRes;
	}
	
	public void setExpandedIconRes(int expandedIconRes)
	{
		this.expandedIconRes = expandedIconRes;
	}
	
	private Animator createCollapseAnimator(View view, float offset)
	{
		// Collapse slides a view from its resting place (0) back to offset, behind the main
		// button; createExpandAnimator runs the reverse path.
		return ObjectAnimator.ofFloat(view, TRANSLATION_Y, 0f, offset)
                .setDuration(this.view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
	
	private Animator createExpandAnimator(View view, float offset)
	{
		return ObjectAnimator.ofFloat(view, TRANSLATION_Y, offset, 0f)
                .setDuration(this.view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
	
	private Animator hideButtonsofEndAnimation(View view)
	{
		return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)		//fade out
                .setDuration(this.view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
	
	private Animator showButtonsofStartAnimation(View item)
	{
		return ObjectAnimator.ofFloat(item, "alpha", 0f, 1f)		//fade in
                .setDuration(this.view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
	
	private void animateFab()
	{
        // Starts the main button's drawable only if it is Animatable, for example an animated icon
        // set by the swap just before.
        Drawable fabDrawable = mainFab.getDrawable();
        if(fabDrawable instanceof Animatable)
            ((Animatable) fabDrawable).start();	
	}
	
	public void addSpeeddialItem(int id, int companionId, int layoutId)
	{		
		final View item = view.findViewById(id);
		
		FabItem fabItem = new FabItem(this);
		fabItem.view = item;
		fabItem.layoutId = view.findViewById(layoutId);
		// A companionId of 0 or less means no companion, and companionView stays null.
		if(companionId > 0)
			fabItem.companionView = view.findViewById(companionId);

		// New items are faded to alpha 0 right away, so they stay invisible until the first expand
		// fades them in.
		hidefItemWhenCreated(fabItem);

		this.speeddialItems.add(fabItem);
			
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override			
			public void onClick(View view) 
			{
				// Passes the clicked item view through, so one listener can tell the items apart
				// by id.
				callbackListener.onClick(view);
			}
		}); 
	}

	private void hidefItemWhenCreated(FabItem item) 
	{
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> builder = new ArrayList<Animator>();
		
		builder.add(hideButtonsofEndAnimation(item.view));
		builder.add(hideButtonsofEndAnimation(item.companionView));
		
		set.playTogether(builder);
		set.start();
		
		animateFab();
	}

	public void setVisibility(int visibility)
	{
		fabContainer.setVisibility(visibility);
	}
	
	public FloatingActionButton getMainFab()
	{
		return mainFab;
	}
	
	public boolean getFabExpanden()
	{
		return mainFabExpanded;
	}
			
	/**
	 * layoutId holds the view whose position sets the offset; offset is written by the pre-draw
	 * pass and read by the expand and collapse animators.
	 */
	static class FabItem
	{
		View view;
		View companionView;
		View layoutId;
		
		float offset;
		
		final FloatingActionButtonIntegrator integrator;
		
		FabItem(FloatingActionButtonIntegrator integrator)
		{
			this.integrator = integrator;
		}
	}
}
