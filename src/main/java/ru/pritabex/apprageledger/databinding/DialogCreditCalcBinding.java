/*
 * Gives typed access to the views of the dialog_credit_calc layout, whose root is a ScrollView. It
 * holds four TextInputEditText fields (calc_payment, calc_principal, calc_rate, calc_term), each
 * with a TextInputLayout, plus two TextViews (calc_result, calc_overpay). Both inflate overloads
 * lead into bind, which looks up the ten ids one after another and throws at the first one that is
 * missing. A constructed binding therefore never holds a null view. Each lookup carries its own
 * copy of the message-building throw, so adding a view means adding one more self-contained lookup
 * block. All fields are final, so the binding stays tied to the tree it was built from.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

/**
 * View Binding класс для layout-файла `layout/dialog_credit_calc.xml`.
 * - Предоставляет статические методы {@link #inflate(LayoutInflater)},
 *   {@link #inflate(LayoutInflater, ViewGroup, boolean)} и {@link #bind(View)}.
 */
public final class DialogCreditCalcBinding implements ViewBinding {

    // --- Корневой View для этого binding'а (соответствует root view в layout) ---
    @NonNull private final ScrollView rootView;

    // --- Ссылки на вьюхи из layout. Все они обязательны: bind(...) бросает исключение,
    //     если какой-то из них нет в разметке.
    @NonNull public final TextView calcOverpay;
    /**
     * Every TextInputEditText field has a TextInputLayout field with the same base name. The
     * editable child and its container are looked up as two ids, and both must exist.
     */
    @NonNull public final TextInputEditText calcPayment;
    @NonNull public final TextInputLayout calcPaymentLayout;
    @NonNull public final TextInputEditText calcPrincipal;
    @NonNull public final TextInputLayout calcPrincipalLayout;
    @NonNull public final TextInputEditText calcRate;
    @NonNull public final TextInputLayout calcRateLayout;
    /**
     * calcResult and calcOverpay are plain TextViews, the only non-input children bound here.
     */
    @NonNull public final TextView calcResult;
    @NonNull public final TextInputEditText calcTerm;
    @NonNull public final TextInputLayout calcTermLayout;

    // --- Приватный конструктор (нельзя инстанциировать напрямую)
    private DialogCreditCalcBinding(@NonNull ScrollView rootView,
                                    @NonNull TextView calcOverpay,
                                    @NonNull TextInputEditText calcPayment,
                                    @NonNull TextInputLayout calcPaymentLayout,
                                    @NonNull TextInputEditText calcPrincipal,
                                    @NonNull TextInputLayout calcPrincipalLayout,
                                    @NonNull TextInputEditText calcRate,
                                    @NonNull TextInputLayout calcRateLayout,
                                    @NonNull TextView calcResult,
                                    @NonNull TextInputEditText calcTerm,
                                    @NonNull TextInputLayout calcTermLayout) {
        // Only stores the references. bind is the sole caller of this private constructor and has
        // checked all eleven arguments for null beforehand.
        this.rootView = rootView;
        this.calcOverpay = calcOverpay;
        this.calcPayment = calcPayment;
        this.calcPaymentLayout = calcPaymentLayout;
        this.calcPrincipal = calcPrincipal;
        this.calcPrincipalLayout = calcPrincipalLayout;
        this.calcRate = calcRate;
        this.calcRateLayout = calcRateLayout;
        this.calcResult = calcResult;
        this.calcTerm = calcTerm;
        this.calcTermLayout = calcTermLayout;
    }

    /**
     * Возвращает корневой View (в нашем случае это ScrollView — как у исходного layout'а).
     */
    @NonNull
    @Override
    public ScrollView getRoot() {
        // The return type is ScrollView rather than View, so callers can use scrolling methods
        // without a cast.
        return rootView;
    }

    /**
     * Создаёт DialogCreditCalcBinding путём инфлейта стандартного layout'а (без присоединения к parent).
     * Например: `DialogCreditCalcBinding.inflate(getLayoutInflater())`.
     */
    @NonNull
    public static DialogCreditCalcBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, inflate has no container to build layout params from, so the root's
        // layout_ attributes from XML are not applied as layout params until the view is attached
        // somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * Создаёт DialogCreditCalcBinding путём инфлейта layout'а.
     * Если attachToParent == true — корневая вьюха будет добавлена к parent.
     *
     * @param inflater LayoutInflater для инфлейта (обычно getLayoutInflater())
     * @param parent   ViewGroup для присоединения
     * @param attachToParent если true — добавить корень к parent
     */
    @NonNull
    public static DialogCreditCalcBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Инфлейтим layout R.layout.dialog_credit_calc в дерево вью
        View root = inflater.inflate(R.layout.dialog_credit_calc, parent, false);
        // inflate above always passes false, so this addView is the only attach and the root
        // cannot be added twice. A true flag requires a non-null parent, since addView is called
        // on it directly.
        if (attachToParent) {
            // добавляем корень к parent, если запросили
            parent.addView(root);
        }
        // Возвращаем binding, созданный из корня
        return bind(root);
    }

    /**
     * Бинд root view к binding-объекту: ищем в иерархии конкретные дочерние вьюхи по их id.
     *
     * @param view корневой view (обычно результат inflate(...))
     * @return DialogCreditCalcBinding с найденными дочерними вьюхами
     * @throws NullPointerException если хотя бы одна из ожидаемых вьюх не найдена
     */
    @NonNull
    public static DialogCreditCalcBinding bind(@NonNull View view) {
        // One variable serves every lookup, so in each check the same value feeds both
        // findChildViewById and getResourceName.
        int id;

        // Поиск calc_overpay
        id = R.id.calc_overpay;
        // Lookups run in alphabetical id order, not on-screen order. If several views are missing,
        // only the first in this order is reported: losing both calc_rate and calc_term gives a
        // message naming calc_rate.
        TextView calcOverpay = ViewBindings.findChildViewById(view, id);
        if (calcOverpay == null) {
            // getResourceName returns the full package:type/name, so the exception names the
            // missing id rather than a raw integer.
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_payment
        id = R.id.calc_payment;
        // The generic type of findChildViewById is taken from this declaration. A view with this
        // id but of another class fails with a ClassCastException here, not with the missing-view
        // message.
        TextInputEditText calcPayment = ViewBindings.findChildViewById(view, id);
        if (calcPayment == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_payment_layout
        id = R.id.calc_payment_layout;
        // The container is searched from the root, like its text field, not from inside
        // calcPayment. The two are only related through the layout tree.
        TextInputLayout calcPaymentLayout = ViewBindings.findChildViewById(view, id);
        if (calcPaymentLayout == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_principal
        id = R.id.calc_principal;
        TextInputEditText calcPrincipal = ViewBindings.findChildViewById(view, id);
        if (calcPrincipal == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_principal_layout
        id = R.id.calc_principal_layout;
        // Same pattern as the payment pair; a container missing while its field exists is still
        // reported here by its own id.
        TextInputLayout calcPrincipalLayout = ViewBindings.findChildViewById(view, id);
        if (calcPrincipalLayout == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_rate
        id = R.id.calc_rate;
        TextInputEditText calcRate = ViewBindings.findChildViewById(view, id);
        if (calcRate == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_rate_layout
        id = R.id.calc_rate_layout;
        TextInputLayout calcRateLayout = ViewBindings.findChildViewById(view, id);
        if (calcRateLayout == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_result
        id = R.id.calc_result;
        // calc_result must be a TextView or a subclass of one; anything else fails on assignment
        // rather than on the null check.
        TextView calcResult = ViewBindings.findChildViewById(view, id);
        if (calcResult == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_term
        id = R.id.calc_term;
        TextInputEditText calcTerm = ViewBindings.findChildViewById(view, id);
        if (calcTerm == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Поиск calc_term_layout
        id = R.id.calc_term_layout;
        // This is the last check. After it, all ten locals are non-null, and the cast of view to
        // ScrollView in the return is the only step left that can make bind fail.
        TextInputLayout calcTermLayout = ViewBindings.findChildViewById(view, id);
        if (calcTermLayout == null) {
            String resName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Возвращаем сконструированный binding; корень разметки — ScrollView
        return new DialogCreditCalcBinding((ScrollView) view,
                calcOverpay,
                calcPayment,
                calcPaymentLayout,
                calcPrincipal,
                calcPrincipalLayout,
                calcRate,
                calcRateLayout,
                calcResult,
                calcTerm,
                calcTermLayout);
    }
}
