/*
 * Binds the dialog_credit_composition layout, whose LinearLayout root holds two TextViews
 * (composition_date, composition_total) and two TextInputEditText fields (composition_interest,
 * composition_principal). inflate builds the tree and hands its root to bind. bind checks the four
 * ids in turn and throws a NullPointerException naming the first absent one; only when all four
 * are found does it construct the binding. The binding keeps these references for its lifetime and
 * adds no behaviour beyond access to them.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.pritabex.apprageledger.R;

/**
 * View Binding класс для layout `dialog_credit_composition`.
 * - Предоставляет публичные методы:
 *      inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean) и bind(View).
 */
public final class DialogCreditCompositionBinding implements ViewBinding {

    // Корневая вьюха — LinearLayout, на который раздуваем layout.
    private final LinearLayout rootView;

    // Публичные поля, соответствующие присутствующим id в layout'е:
    @NonNull public final TextView compositionDate;
    /**
     * The declared types must match the classes used in the XML, or bind fails with a
     * ClassCastException while assigning the lookup result.
     */
    @NonNull public final TextInputEditText compositionInterest;
    @NonNull public final TextInputEditText compositionPrincipal;

    @NonNull public final TextView compositionTotal;

    // Приватный конструктор — экземпляры создаются через inflate/bind.
    private DialogCreditCompositionBinding(@NonNull LinearLayout rootView,
                                           @NonNull TextView compositionDate,
                                           @NonNull TextInputEditText compositionInterest,
                                           @NonNull TextInputEditText compositionPrincipal,
                                           @NonNull TextView compositionTotal) {
        // Stores references only; bind has already made sure none of them is null.
        this.rootView = rootView;
        this.compositionDate = compositionDate;
        this.compositionInterest = compositionInterest;
        this.compositionPrincipal = compositionPrincipal;
        this.compositionTotal = compositionTotal;
    }

    /**
     * The root is the LinearLayout cast from bind's argument, so it and the parents of the four
     * fields belong to the same tree.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same instance is returned on every call; nothing is re-inflated.
        return rootView;
    }

    /**
     * Инфлейтит layout R.layout.dialog_credit_composition и возвращает экземпляр
     * DialogCreditCompositionBinding, соответствующий этой разметке (без присоединения к parent).
     *
     * @param inflater LayoutInflater для раздувания (обычно getLayoutInflater())
     * @return DialogCreditCompositionBinding указывающий на корневой view
     */
    @NonNull
    public static DialogCreditCompositionBinding inflate(@NonNull LayoutInflater inflater) {
        // Делегируем в версию с parent==null и attachToParent==false
        return inflate(inflater, null, false);
    }

    /**
     * Инфлейтит layout R.layout.dialog_credit_composition. Если attachToParent==true,
     * корневой view будет присоединён к parent.
     *
     * @param inflater     LayoutInflater для раздувания
     * @param parent       ViewGroup для присоединения
     * @param attachToParent если true — добавить корневую вьюху к parent
     * @return созданный binding
     */
    @NonNull
    public static DialogCreditCompositionBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // Инфлейтим XML-файл с нужным id. Флаг false => не присоединяем сразу
        View root = inflater.inflate(R.layout.dialog_credit_composition, parent, false);
        // Если нужно — добавляем к parent
        if (attachToParent) {
            // inflate was called with false, so this is the only attach step. A true flag requires
            // a non-null parent, because addView is called on it without a check.
            parent.addView(root);
        }
        // Бинд вернёт binding, который указывает на найденные дочерние views
        return bind(root);
    }

    /**
     * Бинд уже существующей корневой вьюхи к binding-объекту.
     * Метод находит все ожидаемые дочерние вьюхи по их id и присваивает их полям.
     *
     * @param root корневой View (обычно результат inflate())
     * @return экземпляр DialogCreditCompositionBinding с найденными дочерними views
     * @throws NullPointerException если хотя бы одна из ожидаемых вьюх не найдена
     */
    @NonNull
    public static DialogCreditCompositionBinding bind(@NonNull View root) {
        // Найдём каждую вьюху и сохраним локальные ссылки; если найден null — бросаем NPE
        TextView compositionDate = ViewBindings.findChildViewById(root, R.id.composition_date);
        // Checks run in field order: date, interest, principal, total. With interest and total
        // both missing, the message names composition_interest.
        if (compositionDate == null) {
            // чтобы сообщение было понятным, получим имя отсутствующего id
            String resName = root.getResources().getResourceName(R.id.composition_date);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }
        // There is no shared id variable here. Each R.id constant appears twice, once in the
        // lookup and once in the message, so a renamed id must be changed in both places.
        TextInputEditText compositionInterest = ViewBindings.findChildViewById(root, R.id.composition_interest);
        if (compositionInterest == null) {
            String resName = root.getResources().getResourceName(R.id.composition_interest);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }
        // Like the interest field, this view is searched from the root, not from any particular
        // container in the layout.
        TextInputEditText compositionPrincipal = ViewBindings.findChildViewById(root, R.id.composition_principal);
        if (compositionPrincipal == null) {
            String resName = root.getResources().getResourceName(R.id.composition_principal);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }
        // This is the last lookup. If it passes, all four constructor arguments are non-null, and
        // the LinearLayout cast is the only remaining step that can fail.
        TextView compositionTotal = ViewBindings.findChildViewById(root, R.id.composition_total);
        if (compositionTotal == null) {
            String resName = root.getResources().getResourceName(R.id.composition_total);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // Создаём экземпляр binding, привязанный к корню и найденным полям
        return new DialogCreditCompositionBinding((LinearLayout) root,
                compositionDate,
                compositionInterest,
                compositionPrincipal,
                compositionTotal);
    }
}
