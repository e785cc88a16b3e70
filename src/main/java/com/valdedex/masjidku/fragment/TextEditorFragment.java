/*
 * Hosts a rich-text editor with fourteen formatting buttons and carries its content as HTML.
 * Initial content comes from the "isi" argument in onCreate and is loaded into the editor once the
 * view exists. Every text change is written back into the getIsi field, while the getIsi() method
 * reads the HTML straight from the editor. Each button click toggles that button's activated look
 * and then applies the matching command.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.richeditor.RichEditor;

public class TextEditorFragment extends Fragment implements View.OnClickListener, RichEditor.OnTextChangeListener {

    /**
     * Public, and null until onCreateView runs.
     */
    public RichEditor richEditor;
    ImageView bold, italic, underline, strikethrough, indent, outdent, left, center, right, justify, subscript, superscript, bulleted, numbered;
    /**
     * Holds the starting HTML from the arguments, then the latest text from onTextChange; the
     * getIsi() method of the same name reads from the editor instead.
     */
    public String getIsi;

    /**
     * The framework re-creates fragments through a no-argument constructor, so input has to come
     * through the arguments Bundle.
     */
    public TextEditorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments getIsi stays null, and the editor opens empty showing its "Isi"
        // placeholder.
        if (getArguments() != null) {
            getIsi = getArguments().getString("isi");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);

        richEditor = (RichEditor) view.findViewById(R.id.editor);
        bold = (ImageView) view.findViewById(R.id.action_bold);
        italic = (ImageView) view.findViewById(R.id.action_italic);
        underline = (ImageView) view.findViewById(R.id.action_underline);
        strikethrough = (ImageView) view.findViewById(R.id.action_strikethrough);
        indent = (ImageView) view.findViewById(R.id.action_indent);
        outdent = (ImageView) view.findViewById(R.id.action_outdent);
        left = (ImageView) view.findViewById(R.id.action_align_left);
        center = (ImageView) view.findViewById(R.id.action_align_center);
        right = (ImageView) view.findViewById(R.id.action_align_right);
        justify = (ImageView) view.findViewById(R.id.action_align_justify);
        subscript = (ImageView) view.findViewById(R.id.action_subscript);
        superscript = (ImageView) view.findViewById(R.id.action_superscript);
        bulleted = (ImageView) view.findViewById(R.id.action_bulleted);
        numbered = (ImageView) view.findViewById(R.id.action_numbered);

        richEditor.setEditorHeight(250);
        richEditor.setPlaceholder("Isi");
        richEditor.setOnTextChangeListener(this);

        // Content is loaded after the listener is attached. When getIsi is null this is skipped,
        // so the placeholder stays visible.
        if(getIsi != null){
            richEditor.setHtml(getIsi);
        }

        bold.setOnClickListener(this);
        italic.setOnClickListener(this);
        underline.setOnClickListener(this);
        strikethrough.setOnClickListener(this);
        indent.setOnClickListener(this);
        outdent.setOnClickListener(this);
        left.setOnClickListener(this);
        center.setOnClickListener(this);
        right.setOnClickListener(this);
        justify.setOnClickListener(this);
        subscript.setOnClickListener(this);
        superscript.setOnClickListener(this);
        bulleted.setOnClickListener(this);
        numbered.setOnClickListener(this);

        return view;
    }

    /**
     * Returns the editor's current HTML, or "" if reading it throws, for example a
     * NullPointerException when called before onCreateView has set richEditor.
     */
    public String getIsi(){
        String etextt = "";

        try {
            etextt = richEditor.getHtml();
        } catch (Exception e){
            Log.e("errorMessage", e.getMessage()+"");
        }

        return  etextt;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in order and the first match wins; a click from any unlisted view
        // changes nothing.
        if(v.getId() == bold.getId()){
            imageActivated(bold);
            richEditor.setBold();
        } else if(v.getId() == italic.getId()){
            imageActivated(italic);
            richEditor.setItalic();
        } else if(v.getId() == underline.getId()){
            imageActivated(underline);
            richEditor.setUnderline();
        } else if(v.getId() == strikethrough.getId()){
            imageActivated(strikethrough);
            richEditor.setStrikeThrough();
        } else if(v.getId() == indent.getId()){
            imageActivated(indent);
            richEditor.setIndent();
        } else if(v.getId() == outdent.getId()){
            imageActivated(outdent);
            richEditor.setOutdent();
        } else if(v.getId() == left.getId()){
            imageActivated(left);
            richEditor.setAlignLeft();
        } else if(v.getId() == center.getId()){
            imageActivated(center);
            richEditor.setAlignCenter();
        } else if(v.getId() == right.getId()){
            imageActivated(right);
            richEditor.setAlignRight();
        } else if(v.getId() == justify.getId()){
            imageActivated(justify);
            richEditor.setAlignJustify();
        } else if(v.getId() == subscript.getId()){
            imageActivated(subscript);
            richEditor.setSubscript();
        } else if(v.getId() == superscript.getId()){
            imageActivated(superscript);
            richEditor.setSuperscript();
        } else if(v.getId() == bulleted.getId()){
            imageActivated(bulleted);
            richEditor.setUnorderedList();
        } else if(v.getId() == numbered.getId()){
            imageActivated(numbered);
            richEditor.setOrderedList();
        }
    }

    /**
     * Flips the button's activated state on each click, so the look follows the number of clicks
     * rather than the formatting the editor reports.
     */
    private void imageActivated(ImageView imageView){
        if(imageView.isActivated()) {
            imageView.setActivated(false);
        } else {
            imageView.setActivated(true);
        }
    }

    @Override
    public void onTextChange(String text) {
        getIsi = text;
        Log.d("text", getIsi+";"+text);
    }
}
