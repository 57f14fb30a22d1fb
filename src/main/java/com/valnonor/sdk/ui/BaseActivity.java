/*
 * Empty androidx FragmentActivity subclass, so activities that extend it get fragment support and
 * nothing more.
 */
package com.valnonor.sdk.ui;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
