/*
 * Binds the dialog_credit_early layout, whose LinearLayout root holds several views. These are an
 * amount text field with its container, a MaterialButton for the date, and two RadioGroups
 * (early_mode, early_when), each with two MaterialRadioButtons. There is also a preview TextView.
 * Both inflate overloads route through bind, which looks up the ten ids in a fixed order and stops
 * at the first absent one with a NullPointerException naming it. The groups and their buttons are
 * all exposed, so callers can read a group's checked id or test each button directly. Every field
 * is final and assigned once by the private constructor.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

/**
 * View Binding класс для layout-файла `res/layout/dialog_credit_early.xml`.
 * - Предоставляет статические фабрики {@link #inflate(LayoutInflater)} / {@link #inflate(LayoutInflater, ViewGroup, boolean)}
 *   и утилиту {@link #bind(View)} для связывания View в Java-код.
 *
 * Как это работает:
 * - {@link #inflate(LayoutInflater)} инфлейтит R.layout.dialog_credit_early в корневой View.
 * - {@link #bind(View)} использует {@link ViewBindings#findChildViewById(View, int)} для поиска
 *   нужных под-view по их id. Если каких-то view нет в разметке, метод даст понятную ошибку.
 */
public final class DialogCreditEarlyBinding implements ViewBinding {
    // ниже корневая вьюха и дочерние view
    // (TextInputEditText, MaterialRadioButton и т.д.)
    private final LinearLayout rootView;

    // Публичные поля — соответствуют найденным дочерним view в layout
    public final TextInputEditText earlyAmount;
    /**
     * The amount field and its TextInputLayout container have separate ids and are looked up
     * separately; both must be present.
     */
    public final TextInputLayout earlyAmountLayout;
    /**
     * early_date is bound as a MaterialButton, not a text field. Its id must name a view of that
     * class in the XML, or bind fails with a ClassCastException.
     */
    public final MaterialButton earlyDate;
    /**
     * The binding holds this group and its two buttons as independent references. Nothing here
     * ties a button to its group beyond their places in the layout tree.
     */
    public final RadioGroup earlyMode;
    public final MaterialRadioButton earlyModePayment;
    public final MaterialRadioButton earlyModeTerm;
    /**
     * A plain TextView; it is the only non-input child in this binding.
     */
    public final TextView earlyPreview;
    /**
     * The second group, holding earlyWhenPayment and earlyWhenSeparate, kept alongside its buttons
     * the same way as earlyMode.
     */
    public final RadioGroup earlyWhen;
    public final MaterialRadioButton earlyWhenPayment;
    public final MaterialRadioButton earlyWhenSeparate;

    /**
     * Приватный конструктор — экземпляры создаются через статические фабрики.
     */
    private DialogCreditEarlyBinding(@NonNull LinearLayout rootView,
                                     @NonNull TextInputEditText earlyAmount,
                                     @NonNull TextInputLayout earlyAmountLayout,
                                     @NonNull MaterialButton earlyDate,
                                     @NonNull RadioGroup earlyMode,
                                     @NonNull MaterialRadioButton earlyModePayment,
                                     @NonNull MaterialRadioButton earlyModeTerm,
                                     @NonNull TextView earlyPreview,
                                     @NonNull RadioGroup earlyWhen,
                                     @NonNull MaterialRadioButton earlyWhenPayment,
                                     @NonNull MaterialRadioButton earlyWhenSeparate) {
        // Only assigns. bind is the sole caller and has rejected every null value before reaching
        // the constructor.
        this.rootView = rootView;
        this.earlyAmount = earlyAmount;
        this.earlyAmountLayout = earlyAmountLayout;
        this.earlyDate = earlyDate;
        this.earlyMode = earlyMode;
        this.earlyModePayment = earlyModePayment;
        this.earlyModeTerm = earlyModeTerm;
        this.earlyPreview = earlyPreview;
        this.earlyWhen = earlyWhen;
        this.earlyWhenPayment = earlyWhenPayment;
        this.earlyWhenSeparate = earlyWhenSeparate;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Возвращает корневой view (LinearLayout).
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same root on every call; it is the LinearLayout cast in bind.
        return rootView;
    }

    /**
     * Инфлейтит layout R.layout.dialog_credit_early и возвращает экземпляр DialogCreditEarlyBinding,
     * ссылающийся на корневой View.
     *
     * @param inflater LayoutInflater для инфлейта
     * @return DialogCreditEarlyBinding нового экземпляра
     */
    @NonNull
    public static DialogCreditEarlyBinding inflate(@NonNull LayoutInflater inflater) {
        // parent == null и attachToParent == false
        return inflate(inflater, null, false);
    }

    /**
     * Инфлейтит layout R.layout.dialog_credit_early в дерево View и опционально присоединяет к parent.
     *
     * @param inflater     LayoutInflater
     * @param parent       ViewGroup для присоединения
     * @param attachToParent если true — добавить root к parent
     * @return DialogCreditEarlyBinding
     */
    @NonNull
    public static DialogCreditEarlyBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Инфлейтим layout-файл (вернёт дерево View с корнем LinearLayout)
        final View root = inflater.inflate(R.layout.dialog_credit_early, parent, false);

        // если просили присоединить к parent — сделаем это
        if (attachToParent) {
            // inflate was given false, so this is the only place the root gets attached and it
            // cannot be added twice. A true flag needs a non-null parent, because addView is
            // called on it directly.
            parent.addView(root);
        }

        // привяжем полученный корень к DialogCreditEarlyBinding через bind(...)
        return bind(root);
    }

    /**
     * Находит дочерние view в переданной иерархии и возвращает DialogCreditEarlyBinding.
     * Если какой-то view не найден — бросает NullPointerException с именем ресурса.
     *
     * @param root корневой View, по которому будем искать дочерние элементы
     * @return DialogCreditEarlyBinding с ссылками на найденные дочерние view
     */
    @NonNull
    public static DialogCreditEarlyBinding bind(@NonNull View root) {
        // Ищем каждый id; если один из них отсутствует — бросаем NullPointerException,
        // в сообщении которого имя ресурса отсутствующего view.
        int id;
        // Each local is declared just before its id is set, so id always matches the view that was
        // just searched when the null branch reads it for the message.
        TextInputEditText earlyAmount;
        id = R.id.early_amount;
        // findChildViewById takes its type from earlyAmount. A view with this id but of another
        // class throws a ClassCastException here rather than the missing-view message.
        earlyAmount = ViewBindings.findChildViewById(root, id);
        if (earlyAmount == null) {
            // getResourceName converts the numeric id into package:type/name, so a missing amount
            // field produces a message ending in id/early_amount.
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        TextInputLayout earlyAmountLayout;
        id = R.id.early_amount_layout;
        earlyAmountLayout = ViewBindings.findChildViewById(root, id);
        if (earlyAmountLayout == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        MaterialButton earlyDate;
        id = R.id.early_date;
        earlyDate = ViewBindings.findChildViewById(root, id);
        if (earlyDate == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // The group is looked up before its buttons. If early_mode is absent, the buttons are
        // never searched, and the message names early_mode even if they are missing too.
        RadioGroup earlyMode;
        id = R.id.early_mode;
        earlyMode = ViewBindings.findChildViewById(root, id);
        if (earlyMode == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Buttons are searched from the root, not from earlyMode. A view with this id anywhere
        // under the root passes the check even if it sits outside the group.
        MaterialRadioButton earlyModePayment;
        id = R.id.early_mode_payment;
        earlyModePayment = ViewBindings.findChildViewById(root, id);
        if (earlyModePayment == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        MaterialRadioButton earlyModeTerm;
        id = R.id.early_mode_term;
        earlyModeTerm = ViewBindings.findChildViewById(root, id);
        if (earlyModeTerm == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // The preview is checked between the two radio sections, so a missing early_preview is
        // reported before any problem with the early_when group.
        TextView earlyPreview;
        id = R.id.early_preview;
        earlyPreview = ViewBindings.findChildViewById(root, id);
        if (earlyPreview == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Same group-then-buttons order as early_mode. A missing early_when hides any missing
        // early_when_payment or early_when_separate from the message.
        RadioGroup earlyWhen;
        id = R.id.early_when;
        earlyWhen = ViewBindings.findChildViewById(root, id);
        if (earlyWhen == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        MaterialRadioButton earlyWhenPayment;
        id = R.id.early_when_payment;
        earlyWhenPayment = ViewBindings.findChildViewById(root, id);
        if (earlyWhenPayment == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // This is the last lookup. Once it passes, all ten locals are non-null, and the
        // LinearLayout cast in the return is the only remaining way for bind to fail.
        MaterialRadioButton earlyWhenSeparate;
        id = R.id.early_when_separate;
        earlyWhenSeparate = ViewBindings.findChildViewById(root, id);
        if (earlyWhenSeparate == null) {
            String resName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Если дошли сюда — все view найдены. Создаём binding и возвращаем его.
        return new DialogCreditEarlyBinding((LinearLayout) root,
                earlyAmount,
                earlyAmountLayout,
                earlyDate,
                earlyMode,
                earlyModePayment,
                earlyModeTerm,
                earlyPreview,
                earlyWhen,
                earlyWhenPayment,
                earlyWhenSeparate);
    }
}
