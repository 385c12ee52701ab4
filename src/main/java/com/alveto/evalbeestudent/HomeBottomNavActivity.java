/*
 * Sets up the home screen. It inflates the view binding, ties the bottom navigation bar to the
 * navigation host's controller, and calls startSync on SyncClassesAndExams and SyncSessionService.
 * If no student profile is stored yet, it also opens a ProfileEditDialog over the screen.
 */
package com.alveto.evalbeestudent;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.alveto.evalbeestudent.services.SyncClassesAndExams;
import com.alveto.evalbeestudent.services.SyncSessionService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import unnamed.BaseActivity;
import unnamed.Callback;
import unnamed.HomeBottomNavBinding;
import unnamed.ProfileEditDialog;

public class HomeBottomNavActivity extends BaseActivity {

    public HomeBottomNavBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding's root must become the content view before the lookups below, because
        // findNavController and findViewById search this activity's view hierarchy.
        binding = HomeBottomNavBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        BottomNavigationView navView = findViewById(R.id.nav_view);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_exam, R.id.navigation_class, R.id.navigation_more)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_home_bottom_nav);
        // Selecting an item in the bottom bar now navigates the controller to the destination with
        // the same id, and the selected item follows navigation.
        NavigationUI.setupWithNavController(binding.bottomNav, navController);
        SyncClassesAndExams.startSync(this);
        SyncSessionService.startSync(this);

        // getInstance returns null when nothing is saved under the profile key, so this branch
        // runs on every launch until a profile is saved.
        if(StudentUserProfileDto.getInstance(this)==null){
            ProfileEditDialog dialog = new ProfileEditDialog(this, true,
                    new Callback() {
                        @Override
                        public void onResult(Object data) {

                        }
                    });
            dialog.show();
        }
    }

}
