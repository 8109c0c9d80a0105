/*
 * Builds a title bar from a fixed inflated layout with up to four tab titles, one centre title,
 * right-side icons and texts, six bubble badges, a back button and a bottom line. setTitles stores
 * in titleCount how many tabs exist and makes them clickable. A tab click goes through onClick to
 * selectTab, which sets each tab's selected state and underline and calls setSelectTitleTextSize
 * to redraw the titles, then notifies the OnTabChangeListener. titleCount is shared by these three
 * methods, so setTitles must run before tabs are selected.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class TitleBarView extends AutoRelativeLayout implements View.OnClickListener
{
	private TextView title1View;
	private TextView title2View;
	private TextView title3View;
	private TextView title4View;
	private BubbleView title1ContentBubble;
	private BubbleView title2ContentBubble;
	private BubbleView title3ContentBubble;
	private BubbleView title4ContentBubble;
	private AutoRelativeLayout titleBarLayout;
	private AutoRelativeLayout backTouch;
	private ImageView barBack;
	private ImageView rightIcon1;
	private ImageView rightIcon2;
	private TextView rightText1;
	private TextView rightText2;
	private BubbleView rightText1Content;
	private BubbleView rightText2Content;
	private View bottomLine;

	private TextView centerTitle;
	/**
	 * Rebuilt from scratch on every setSelectTitleTextSize call, so spans from an earlier call are
	 * never kept.
	 */
	private SpannableString title1Spannable;
	private SpannableString title2Spannable;
	private SpannableString title3Spannable;
	private SpannableString title4Spannable;
	/**
	 * Starts at 1; setTitles sets it to the position of the last non-empty title it receives.
	 * selectTab and setSelectTitleTextSize only act on tabs that exist for this count.
	 */
	private int titleCount = 1;
	/**
	 * setSelectTitleTextSize refreshes these from the views each time, so they track what is on
	 * screen rather than only what setTitles stored.
	 */
	private String title1Text = "";
	private String title2Text = "";
	private String title3Text = "";
	private String title4Text = "";
	private TextView rightTextIconText;
	private ImageView rightTextIconIcon;
	private View title1Line;
	private View title2Line;
	private View title3Line;
	private View title4Line;
	/**
	 * May stay null; onClick checks it before each notification.
	 */
	private OnTabChangeListener tabChangeListener;

	public TitleBarView(Context context)
	{
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Passing this as the root attaches the inflated children to this view, so every
		// findViewById below searches that layout and must come after this call.
		LayoutInflater.from(context).inflate(R.layout.base_title_bar, this);
		titleBarLayout = (AutoRelativeLayout) findViewById(R.id.view_title_bar);
		barBack = (ImageView) findViewById(R.id.bar_back);
		title1View = (TextView) findViewById(R.id.bar_title1);
		title2View = (TextView) findViewById(R.id.bar_title2);
		title3View = (TextView) findViewById(R.id.bar_title3);
		title4View = (TextView) findViewById(R.id.bar_title4);
		title1ContentBubble = (BubbleView) findViewById(R.id.bar_title1_content);
		title2ContentBubble = (BubbleView) findViewById(R.id.bar_title2_content);
		title3ContentBubble = (BubbleView) findViewById(R.id.bar_title3_content);
		title4ContentBubble = (BubbleView) findViewById(R.id.bar_title4_content);
		title1Line = findViewById(R.id.bar_title1_line);
		title2Line = findViewById(R.id.bar_title2_line);
		title3Line = findViewById(R.id.bar_title3_line);
		title4Line = findViewById(R.id.bar_title4_line);
		rightText1 = (TextView) findViewById(R.id.bar_right_text1);
		rightText2 = (TextView) findViewById(R.id.bar_right_text2);
		rightIcon1 = (ImageView) findViewById(R.id.bar_right_icon1);
		rightIcon2 = (ImageView) findViewById(R.id.bar_right_icon2);
		rightText1Content = (BubbleView) findViewById(R.id.bar_right_text1_content);
		rightText2Content = (BubbleView) findViewById(R.id.bar_right_text2_content);
		backTouch = (AutoRelativeLayout) findViewById(R.id.bar_back_touch);
		bottomLine = findViewById(R.id.bar_bottom_line);
		rightTextIconText = (TextView) findViewById(R.id.bar_right_texticon_text);
		rightTextIconIcon = (ImageView) findViewById(R.id.bar_right_texticon_icon);
		centerTitle = (TextView) findViewById(R.id.center_title);
	}

	public void setTitleBarVisible(boolean isVisible)
	{
		// Only the inner layout is hidden; GONE also gives up its space in the parent.
		titleBarLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public AutoRelativeLayout getView()
	{
		return titleBarLayout;
	}

	/**
	 * <br>
	 * 描述:设置标题名称
	 * <br>
	 * @param title
	 *
	 */
	public void setTitleName(String title)
	{
		// The centre title is separate from the four tab titles and is not affected by tab
		// selection.
		centerTitle.setText(title);
	}

	/**
	 * <br>
	 * 描述:设置title的信息
	 * <br>
	 * @param title1
	 */
	public void setTitle(String title1)
	{
		// The one-, two- and three-argument forms pass null for the missing titles, and the
		// four-argument form skips null titles.
		setTitles(title1, null);
	}

	/**
	 * <br>
	 * 描述:设置title的信息
	 * <br>
	 * @param title1
	 * @param title2
	 */
	public void setTitles(String title1, String title2)
	{
		setTitles(title1, title2, null);
	}

	/**
	 * <br>
	 * 描述:设置title的信息
	 * <br>
	 * @param title1
	 * @param title2
	 * @param title3
	 */
	public void setTitles(String title1, String title2, String title3)
	{
		setTitles(title1, title2, title3, null);
	}

	/**
	 * <br>
	 * 描述:设置title的信息
	 * <br>
	 * @param title1
	 * @param title2
	 * @param title3
	 * @param title4
	 */
	public void setTitles(String title1, String title2, String title3, String title4)
	{
		// A null or empty title is skipped and its view is left as it was, including any view
		// shown by an earlier call. Example: ("A", "B", null, null) leaves titleCount at 2, with
		// tab 1 selected and underlined.
		if (!TextUtils.isEmpty(title1))
		{
			titleCount = 1;
			title1View.setText(title1);
			title1View.setVisibility(View.VISIBLE);
			title1View.setSelected(true);
			title1Text = title1;
		}

		if (!TextUtils.isEmpty(title2))
		{
			titleCount = 2;
			title2View.setText(title2);
			title2View.setVisibility(View.VISIBLE);
			// The first tab's underline is shown here because tab 1 starts selected; with a single
			// title no underline appears.
			title1Line.setVisibility(View.VISIBLE);
			// Click listeners are attached only when a second title exists, so a lone title is not
			// a clickable tab.
			title1View.setOnClickListener(this);
			title2View.setOnClickListener(this);
			title2Text = title2;
		}

		if (!TextUtils.isEmpty(title3))
		{
			titleCount = 3;
			title3View.setText(title3);
			title3View.setVisibility(View.VISIBLE);
			title1Line.setVisibility(View.VISIBLE);
			title3View.setOnClickListener(this);
			title3Text = title3;
		}

		if (!TextUtils.isEmpty(title4))
		{
			titleCount = 4;
			title4View.setText(title4);
			title4View.setVisibility(View.VISIBLE);
			title1Line.setVisibility(View.VISIBLE);
			title4View.setOnClickListener(this);
			title4Text = title4;
		}
		// Applies the starting sizes with tab 0 selected: title 1 at full size and the others at
		// 0.9.
		setSelectTitleTextSize(0);
	}

	/**
	 * <br>
	 * 描述:设置右侧图标
	 * <br>
	 * @param i
	 *            从0 开始
	 * @param resource
	 */
	public void setRightIconRes(int i, int resource)
	{
		// Any value other than 0 targets the second icon, so 1, 2 or -1 all change rightIcon2.
		if (i == 0)
		{
			rightIcon1.setImageResource(resource);
			rightIcon1.setVisibility(View.VISIBLE);
		} else
		{
			rightIcon2.setImageResource(resource);
			rightIcon2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <br>
	 * 描述:设置右侧文字
	 * <br>
	 * @param text
	 *
	 */
	public void setRightText(int i, String text)
	{
		// Any value other than 0 writes the second text view.
		if (i == 0)
		{
			rightText1.setText(text);
			rightText1.setVisibility(View.VISIBLE);
		} else
		{
			rightText2.setText(text);
			rightText2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <br>
	 * 描述:设置右侧图标是否可见
	 * <br>
	 * @param i
	 * @param isVisible
	 *
	 */
	public void setRightVisible(int i, boolean isVisible)
	{
		// Changes only the right icons; the right texts and the text-icon pair are unaffected.
		if (i == 0)
		{
			if (isVisible)
			{
				rightIcon1.setVisibility(View.VISIBLE);
			} else
			{
				rightIcon1.setVisibility(View.GONE);
			}
		} else
		{
			if (isVisible)
			{
				rightIcon2.setVisibility(View.VISIBLE);
			} else
			{
				rightIcon2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * <br>
	 * 描述:设置右侧图文
	 * <br>
	 * @param resId
	 * @param text
	 *
	 */
	public void setRightTextIcon(int resId, String text)
	{
		// An empty text leaves the text view unchanged, but the icon is always set and shown.
		if (!TextUtils.isEmpty(text))
		{
			rightTextIconText.setText(text);
			rightTextIconText.setVisibility(View.VISIBLE);
		}
		rightTextIconIcon.setImageResource(resId);
		rightTextIconIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// selectTab runs before the listener is called, so the listener sees the new selection
		// already on screen.
		switch (v.getId())
		{
		case R.id.bar_title1:
			selectTab(0);
			if (tabChangeListener != null)
			{
				tabChangeListener.onTabChanged(0);
			}
			break;
		case R.id.bar_title2:
			selectTab(1);
			if (tabChangeListener != null)
			{
				tabChangeListener.onTabChanged(1);
			}
			break;
		case R.id.bar_title3:
			selectTab(2);
			if (tabChangeListener != null)
			{
				tabChangeListener.onTabChanged(2);
			}
			break;
		case R.id.bar_title4:
			selectTab(3);
			if (tabChangeListener != null)
			{
				tabChangeListener.onTabChanged(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Updates only the view state and does not notify the listener, so calling it from code will
	 * not trigger onTabChanged. Each index acts only when titleCount includes that tab; with
	 * titleCount 1, or with an index outside 0-3, nothing changes.
	 */
	public void selectTab(int index)
	{
		switch (index)
		{
		case 0:
			if (titleCount == 2)
			{
				title1View.setSelected(true);
				title2View.setSelected(false);
				setSelectTitleTextSize(0);
				title1Line.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps each underline's space, so the titles do not
				// shift when the selection moves.
				title2Line.setVisibility(View.INVISIBLE);
			} else if (titleCount == 3)
			{
				title1View.setSelected(true);
				title2View.setSelected(false);
				title3View.setSelected(false);
				setSelectTitleTextSize(0);
				title1Line.setVisibility(View.VISIBLE);
				title2Line.setVisibility(View.INVISIBLE);
				title3Line.setVisibility(View.INVISIBLE);
			} else if (titleCount == 4)
			{
				title1View.setSelected(true);
				title2View.setSelected(false);
				title3View.setSelected(false);
				title4View.setSelected(false);
				setSelectTitleTextSize(0);
				title1Line.setVisibility(View.VISIBLE);
				title2Line.setVisibility(View.INVISIBLE);
				title3Line.setVisibility(View.INVISIBLE);
				title4Line.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (titleCount == 2)
			{
				title1View.setSelected(false);
				title2View.setSelected(true);
				setSelectTitleTextSize(1);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.VISIBLE);
			} else if (titleCount == 3)
			{
				title1View.setSelected(false);
				title2View.setSelected(true);
				title3View.setSelected(false);
				setSelectTitleTextSize(1);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.VISIBLE);
				title3Line.setVisibility(View.INVISIBLE);
			} else if (titleCount == 4)
			{
				title1View.setSelected(false);
				title2View.setSelected(true);
				title3View.setSelected(false);
				title4View.setSelected(false);
				setSelectTitleTextSize(1);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.VISIBLE);
				title3Line.setVisibility(View.INVISIBLE);
				title4Line.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			// With only two titles, index 2 matches no branch and the selection stays as it was.
			if (titleCount == 3)
			{
				title1View.setSelected(false);
				title2View.setSelected(false);
				title3View.setSelected(true);
				setSelectTitleTextSize(2);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.INVISIBLE);
				title3Line.setVisibility(View.VISIBLE);
			} else if (titleCount == 4)
			{
				title1View.setSelected(false);
				title2View.setSelected(false);
				title3View.setSelected(true);
				title4View.setSelected(false);
				setSelectTitleTextSize(2);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.INVISIBLE);
				title3Line.setVisibility(View.VISIBLE);
				title4Line.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			// Only a four-title bar can select the fourth tab.
			if (titleCount == 4)
			{
				title1View.setSelected(false);
				title2View.setSelected(false);
				title3View.setSelected(false);
				title4View.setSelected(true);
				setSelectTitleTextSize(3);
				title1Line.setVisibility(View.INVISIBLE);
				title2Line.setVisibility(View.INVISIBLE);
				title3Line.setVisibility(View.INVISIBLE);
				title4Line.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <br>
	 * 描述:显示气泡文字
	 * <br>
	 * @param index
	 *            0-3:标题1-4 4:右侧第一个 5:右侧第二个
	 * @param result
	 */
	public void setBubbleText(int index, String result)
	{
		// Indices outside 0-5 are ignored. The bubble is shown with whatever string is passed,
		// empty or not.
		if (index == 0)
		{
			title1ContentBubble.setText(result);
			title1ContentBubble.setVisibility(View.VISIBLE);
		} else if (index == 1)
		{
			title2ContentBubble.setText(result);
			title2ContentBubble.setVisibility(View.VISIBLE);
		} else if (index == 2)
		{
			title3ContentBubble.setText(result);
			title3ContentBubble.setVisibility(View.VISIBLE);
		} else if (index == 3)
		{
			title4ContentBubble.setText(result);
			title4ContentBubble.setVisibility(View.VISIBLE);
		} else if (index == 4)
		{
			rightText1Content.setText(result);
			rightText1Content.setVisibility(View.VISIBLE);
		} else if (index == 5)
		{
			rightText2Content.setText(result);
			rightText2Content.setVisibility(View.VISIBLE);
		}

	}

	public void hideBubble(int index)
	{
		if (index == 0)
		{
			// INVISIBLE keeps the bubble's space and its text, so setBubbleText can show it again
			// in the same place.
			title1ContentBubble.setVisibility(View.INVISIBLE);
		} else if (index == 1)
		{
			title2ContentBubble.setVisibility(View.INVISIBLE);
		} else if (index == 2)
		{
			title3ContentBubble.setVisibility(View.INVISIBLE);
		} else if (index == 3)
		{
			title4ContentBubble.setVisibility(View.INVISIBLE);
		} else if (index == 4)
		{
			rightText1Content.setVisibility(View.INVISIBLE);
		} else if (index == 5)
		{
			rightText2Content.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * <br>
	 * 描述:显示隐藏返回按钮
	 * <br>
	 * @param isBackVisible
	 */
	public void setBackVisible(boolean isBackVisible)
	{
		if (isBackVisible)
		{
			barBack.setVisibility(View.VISIBLE);
			backTouch.setVisibility(View.VISIBLE);
		} else
		{
			barBack.setVisibility(View.GONE);
			backTouch.setVisibility(View.GONE);
			// Hiding the button also removes the touch area's click listener, so after showing it
			// again setBackListener must be called to restore the back action.
			backTouch.setOnClickListener(null);
		}
	}

	/**
	 * Reads the current text back from the title views, so text set through getTitle1 to getTitle4
	 * is included. A new SpannableString is built each call, so scales never stack. Example:
	 * titleCount 3 and selectedIndex 1 give title 2 a scale of 1.0, titles 1 and 3 a scale of 0.9,
	 * and leave title 4 untouched.
	 */
	private void setSelectTitleTextSize(int selectedIndex)
	{
		title1Text = title1View.getText().toString();
		title2Text = title2View.getText().toString();
		title1Spannable = new SpannableString(title1Text);
		title2Spannable = new SpannableString(title2Text);
		// Titles 3 and 4 are rebuilt only when they exist; otherwise their spannables keep
		// whatever an earlier call left.
		if (titleCount == 3)
		{
			title3Text = title3View.getText().toString();
			title3Spannable = new SpannableString(title3Text);
		}
		if (titleCount == 4)
		{
			title3Text = title3View.getText().toString();
			title3Spannable = new SpannableString(title3Text);
			title4Text = title4View.getText().toString();
			title4Spannable = new SpannableString(title4Text);
		}
		switch (selectedIndex)
		{
		case 0:
			// RelativeSizeSpan multiplies the view's text size over the whole string; with 16sp
			// text, 1.0 stays at 16sp and 0.9 gives 14.4sp.
			title1Spannable.setSpan(new RelativeSizeSpan(1.0F), 0, title1Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title2Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title2Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (titleCount == 3)
			{
				title3Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title3Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (titleCount == 4)
			{
				title3Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title3Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title4Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title4Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			break;
		case 1:
			title2Spannable.setSpan(new RelativeSizeSpan(1.0F), 0, title2Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title1Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title1Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (titleCount == 3)
			{
				title3Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title3Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (titleCount == 4)
			{
				title3Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title3Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title4Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title4Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			break;
		case 2:
			// 需要至少三个标题
			title1Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title1Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title2Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title2Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title3Spannable.setSpan(new RelativeSizeSpan(1.0F), 0, title3Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (titleCount == 4)
			{
				title4Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title4Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			break;
		case 3:
			// 需要四个标题
			title1Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title1Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title2Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title2Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title3Spannable.setSpan(new RelativeSizeSpan(0.9F), 0, title3Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title4Spannable.setSpan(new RelativeSizeSpan(1.0F), 0, title4Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		default:
			break;
		}
		// The spans only take effect once the rebuilt spannables are set back on the views; titles
		// 3 and 4 are written only when titleCount includes them.
		title1View.setText(title1Spannable);
		title2View.setText(title2Spannable);
		if (titleCount == 3)
		{
			title3View.setText(title3Spannable);
		}
		if (titleCount == 4)
		{
			title3View.setText(title3Spannable);
			title4View.setText(title4Spannable);
		}
	}

	/**
	 * <br>
	 * 描述:设置titlebar背景颜色
	 * <br>
	 * @param color
	 */
	public void setViewBackgroundColor(int color)
	{
		// All three background setters act on the inner layout, not on this view.
		titleBarLayout.setBackgroundColor(color);
	}

	/**
	 * <br>
	 * 描述:设置titlebar背景
	 * <br>
	 * @param resid
	 */
	public void setViewBackgroundResource(int resid)
	{
		titleBarLayout.setBackgroundResource(resid);
	}

	/**
	 * <br>
	 * 描述:设置titlebar背景
	 * <br>
	 * @param d
	 */
	public void setViewBackgroundDrawable(Drawable d)
	{
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable,
		// which does the same thing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			titleBarLayout.setBackground(d);
		} else
		{
			titleBarLayout.setBackgroundDrawable(d);
		}
	}

	/**
	 * <br>
	 * 描述:底部边线是否可见
	 * <br>
	 * @param isVisible
	 */
	public void setBottomLineVisible(boolean isVisible)
	{
		if (isVisible)
		{
			bottomLine.setVisibility(View.VISIBLE);
		} else
		{
			// GONE also removes the line's height from the layout.
			bottomLine.setVisibility(View.GONE);
		}
	}

	public void setListener(OnTabChangeListener tabChangeListener)
	{
		// Replaces any earlier listener; passing null stops tab notifications.
		this.tabChangeListener = tabChangeListener;
	}

	public interface OnTabChangeListener
	{
		/**
		 * tabId is the zero-based tab position, 0 to 3, as passed from onClick.
		 */
		public void onTabChanged(int tabId);
	}

	/**
	 * Returns the back icon itself; taps are handled by the surrounding touch area set through
	 * setBackListener.
	 */
	public ImageView getBarBack()
	{
		return barBack;
	}

	/**
	 * <br>
	 * 描述:设置用于back的监听
	 * <br>
	 * @param listener
	 */
	public void setBackListener(View.OnClickListener listener)
	{
		// The listener goes on the touch area around the back icon, so the whole area responds to
		// taps.
		backTouch.setOnClickListener(listener);
	}

	/**
	 * Returns the live view; text changed through it is picked up the next time the title sizes
	 * are redrawn.
	 */
	public TextView getTitle1()
	{
		return title1View;
	}

	public TextView getTitle2()
	{
		return title2View;
	}

	public TextView getTitle3()
	{
		return title3View;
	}

	public TextView getTitle4()
	{
		return title4View;
	}

	/**
	 * Returns the first right-side text view that setRightText writes when given index 0.
	 */
	public TextView getBar_right_text1()
	{
		return rightText1;
	}

	public TextView getBar_right_text2()
	{
		return rightText2;
	}

	public ImageView getBar_right_icon1()
	{
		return rightIcon1;
	}

	public ImageView getBar_right_icon2()
	{
		return rightIcon2;
	}

	/**
	 * Returns the text half of the text-icon pair filled by setRightTextIcon.
	 */
	public TextView getBar_right_texticon_text()
	{
		return rightTextIconText;
	}

	public ImageView getBar_right_texticon_icon()
	{
		return rightTextIconIcon;
	}
}
